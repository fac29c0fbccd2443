/*
 * Runs ImageListActivity twice. The first run has Utility.appDirectory removed and expects an
 * empty adapter. The second has two 600 x 800 PNGs in the folder and expects two cells, each
 * holding a bitmap decoded smaller than its file.
 */
package com.belrelor.makemeold.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.prideto.facechangermakemeold.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageListActivityTest {

	/**
	 * Files are deleted first because a folder can only be deleted once it is empty; listFiles is
	 * null when the folder is already gone.
	 */
	private static void deleteSaved() {
		File[] files = Utility.appDirectory.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
		Utility.appDirectory.delete();
	}

	@Test
	public void showsEachSavedImageAndOpensEmptyWithoutFolder() throws Exception {
		deleteSaved();
		ListAdapter empty = ((GridView) Robolectric.setupActivity(ImageListActivity.class)
				.findViewById(R.id.gridImages)).getAdapter();
		assertEquals(0, empty.getCount());

		Utility.appDirectory.mkdirs();
		for (String name : new String[] { "1.png", "2.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(Utility.appDirectory, name))) {
				Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		GridView grid = (GridView) Robolectric.setupActivity(ImageListActivity.class).findViewById(R.id.gridImages);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(2, adapter.getCount());
		for (int i = 0; i < 2; i++) {
			// A null convertView takes the getView branch that builds a new, sized ImageView.
			ImageView cell = (ImageView) adapter.getView(i, null, grid);
			Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
			assertNotNull(shown);
			// decoded small: 600 px wide in a 106 px cell (320 px screen / 3)
			assertEquals(120, shown.getWidth());
		}
		// Removes the folder again, so the static Utility.appDirectory is left as this test's
		// first step made it.
		deleteSaved();
	}
}
