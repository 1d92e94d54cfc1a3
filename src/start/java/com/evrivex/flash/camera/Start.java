package com.evrivex.flash.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of a start: launches MainActivity through its lifecycle under Robolectric, tells
 * the preview surface it was created and changed as a window would, lets posted work run for three
 * seconds, its clock going on, then draws what the window shows into target/start/camera-screen.png
 * and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppRun.startCamera().get();
		long end = System.currentTimeMillis() + 3000;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File png = new File("target/start/camera-screen.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Camera screen drawn to " + png);
	}
}
