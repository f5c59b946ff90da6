/*
 * Recursively collects .mp3, .wav and .ogg files under external storage when created and lists
 * their names in the same order, so a tapped position indexes straight into audioFiles for the
 * path it returns.
 */
package com.melbera.djsongmixer.Activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * The "load from SD" file list: a tap returns the file's path in the "url" extra, Back returns no
 * data.
 */
public class ListViewActivity extends ListActivity {
	ArrayList<File> audioFiles = new ArrayList<File>(); // Найденные аудиофайлы

	private void findAudio(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a directory it cannot read, and that directory is then skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lowercasing makes the extension test ignore case, so "A.MP3" is found.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findAudio(file);
			} else if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".ogg")) {
				audioFiles.add(file);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findAudio(Environment.getExternalStorageDirectory());
		ArrayList<String> names = new ArrayList<String>();
		for (File file : audioFiles) {
			names.add(file.getName());
		}
		// Only names are shown, so files with the same name in different folders look alike and
		// only their position tells them apart.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra("url", audioFiles.get(position).getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
