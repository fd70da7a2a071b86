/*
 * Builds Main with a launcher intent and the 30 s track stub, lists each row's two texts and the
 * timer, then renders the window. NATIVE graphics mode is what makes drawing to the canvas produce
 * real pixels for the PNG.
 */
package com.telbera.nodbeh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part for Main under Robolectric, as the launcher would, prints what
 * it shows and saves the screen as target/main.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		MainTest.trackLength(MainTest.TRACK_MS);
		Intent launch = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER);
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();

		ListView lv = main.findViewById(R.id.listView1);
		for (int i = 0; i < lv.getCount(); i++) {
			// The list's items are AppInfo objects, and each printed line pairs a row's Arabic and
			// Persian text.
			AppInfo row = (AppInfo) lv.getItemAtPosition(i);
			System.out.println(i + ": " + row.getAName() + " | " + row.getPName());
		}
		System.out.println("timer: "
				+ ((TextView) main.findViewById(R.id.tvTime)).getText());

		// The decor view's laid-out size sets the bitmap size, and a zero width or height would
		// make createBitmap throw.
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must already exist or the
		// stream throws FileNotFoundException.
		try (FileOutputStream png = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("screen: target/main.png");
	}
}
