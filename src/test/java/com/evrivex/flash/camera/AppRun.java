package com.evrivex.flash.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as its host does: launches activities, feeds the surface, lets posted work run. */
class AppRun {

	static ActivityController<MainActivity> startCamera() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.cameraSurfaceView);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		}
		return controller;
	}

	/**
	 * Runs the main looper, its clock going on as a device's would, until the condition holds;
	 * fails after ten seconds.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** One touch event at x; no view here reads y. */
	static void touch(View view, int action, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	static File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	static File[] photos() {
		File[] photos = pictures().listFiles((dir, name) -> name.startsWith("photo"));
		Arrays.sort(photos);
		return photos;
	}

	/** Presses the shutter and waits for the photo; names have one-second resolution. */
	static File takePhoto(MainActivity activity) throws InterruptedException {
		Thread.sleep(1100);
		int before = photos().length;
		activity.findViewById(R.id.btnTakePhoto).performClick();
		waitFor(() -> photos().length == before + 1
				&& activity.findViewById(R.id.surfaceOverlayLayout).getVisibility() != View.VISIBLE);
		return photos()[photos().length - 1];
	}
}
