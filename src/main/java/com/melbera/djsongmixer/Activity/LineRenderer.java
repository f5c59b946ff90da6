/*
 * Holds a line paint, a flash paint and a colour-cycling flag, which the constructor stores
 * exactly as given.
 */
package com.melbera.djsongmixer.Activity;

import android.graphics.Paint;

/**
 * Keeps the paints a line drawing uses; DjMixerActivity's linePressed builds two of these.
 */
public class LineRenderer {
	Paint linePaint; // Кисть линии
	Paint flashPaint; // Кисть вспышки
	boolean cycleColor; // Менять цвет по кругу

	public LineRenderer(Paint linePaint, Paint flashPaint, boolean cycleColor) {
		this.linePaint = linePaint;
		this.flashPaint = flashPaint;
		this.cycleColor = cycleColor;
	}
}
