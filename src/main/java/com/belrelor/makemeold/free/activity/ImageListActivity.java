/*
 * Lists the regular .png files in Utility.appDirectory and feeds them to the gridImages GridView
 * through an anonymous ArrayAdapter. Each cell is a square ImageView a third of the screen wide.
 * getView decodes its file in two passes: first the bounds only, then at the sample size
 * AgeActivity.calculateInSampleSize picks for that cell.
 */
package com.belrelor.makemeold.free.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.prideto.facechangermakemeold.R;

import java.io.File;
import java.io.FileFilter;

/**
 * Shows the images that ResultActivity saved in Utility.appDirectory, each decoded at the size of
 * a grid cell.
 */
public class ImageListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);

		GridView grid = (GridView) findViewById(R.id.gridImages);
		// null when nothing has been saved yet and the folder does not exist
		File[] files = Utility.appDirectory.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// The match is case-sensitive, so a file ending in .PNG is not listed.
				return file.isFile() && file.getName().endsWith(".png");
			}
		});
		// listFiles also gives null on an I/O error; the empty array keeps the adapter at zero
		// items instead.
		if (files == null)
			files = new File[0];

		// three columns across the screen
		final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;

		// Resource id 0 is never inflated, because getView is overridden and builds its own views.
		grid.setAdapter(new ArrayAdapter<File>(this, 0, files) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				// Only a fresh view gets the square layout params and the crop, and a recycled one
				// keeps them. On a 320 px screen each cell is 320 / 3 = 106 px.
				if (image == null) {
					image = new ImageView(ImageListActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				String path = getItem(position).getAbsolutePath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first decode fills only outWidth and outHeight and returns no bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = AgeActivity.calculateInSampleSize(options, cellSize, cellSize);
				// Without this reset the second decode would also return no bitmap.
				options.inJustDecodeBounds = false;
				image.setImageBitmap(BitmapFactory.decodeFile(path, options));
				return image;
			}
		});
	}
}
