// Stand-in for the Facebook Audience Network SDK, which is not served here: only what the mixer calls.
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which declares destroy().
 */
public interface Ad {
}
