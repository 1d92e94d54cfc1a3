/*
 * Exercises MainActivity under Robolectric, with AppRun starting it and feeding its preview
 * surface. The tests cover the startup state restored from preferences, the photo path through the
 * shutter and volume keys with its overlay and thumbnail, the gallery and rate buttons, the colour
 * buttons and the tinted shutter icon. Photos land in the public pictures directory, and each test
 * starts with none there, as the zero and one counts show.
 */
package com.evrivex.flash.camera;

import static com.evrivex.flash.camera.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reads the background colour, which the colour buttons and the stored preference set as a
	 * plain ColorDrawable.
	 */
	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void opensWithStoredColourFrontCameraAndFullBrightness() {
		// Stores index 2 of colors_array before start, so the restored backdrop must be colors[2].
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(MainActivity.EXTRA_BACKGROUND_COLOR_ID, 2).commit();
		MainActivity activity = startCamera().get();
		int[] colors = activity.getResources().getIntArray(R.array.colors_array);
		assertEquals(colors[2], background(activity, R.id.mainLayout));
		assertEquals(colors[2], background(activity, R.id.surfaceOverlayLayout));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.surfaceOverlayLayout).getVisibility());
		// The activity opens camera id 1 rather than the default 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// 320x470 over 1.6 asks for 293x200, which the camera does not list; its own 640x480,
		// turned for the front sensor, is fitted to the 293 px height
		Camera.Parameters params = activity.camera.getParameters();
		assertTrue(params.getSupportedPreviewSizes().contains(params.getPreviewSize()));
		// The turned preview is 480 wide by 640 high; fitted to the 293 px height it is 293 * 480
		// / 640 = 219.75, cut to 219.
		assertEquals(219, activity.findViewById(R.id.cameraSurfaceView).getLayoutParams().width);
		assertEquals(90, ((ShadowCamera) shadowOf(activity.camera)).getDisplayOrientation());
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
		ImageView thumbnail = (ImageView) activity.findViewById(R.id.imgThumbnail);
		// With no photo taken yet, the thumbnail still shows the black placeholder.
		assertEquals(R.drawable.black_img, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shutterTakesTurnedPhotoWithThumbnail() throws Exception {
		MainActivity activity = startCamera().get();
		View overlay = activity.findViewById(R.id.surfaceOverlayLayout);
		activity.findViewById(R.id.btnTakePhoto).performClick();
		// The backdrop overlay must appear first, then hide again once the photo file exists.
		waitFor(() -> overlay.getVisibility() == View.VISIBLE);
		waitFor(() -> photos().length == 1 && overlay.getVisibility() == View.INVISIBLE);

		File photo = photos()[0];
		assertTrue(photo.getName().matches("photo\\d{4}-\\d\\d-\\d\\d-\\d{6}\\.JPG"));
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		// The stub camera frame is 40 x 30; the saved photo is turned to 30 x 40.
		assertEquals(30, saved.getWidth());
		assertEquals(40, saved.getHeight());
		// Thumbnails live in a hidden folder under pictures, each named with a dot before the
		// photo's name.
		Bitmap small = BitmapFactory.decodeFile(new File(pictures(), ".FrontFlashThumbnais/." + photo.getName()).getPath());
		assertEquals(66, small.getHeight());
		// The preview is restarted after the capture, and the shutter sound resource is played
		// through sp.
		assertTrue(((ShadowCamera) shadowOf(activity.camera)).isPreviewing());
		assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.shutter));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.toString()));
		ImageView thumbnail = (ImageView) activity.findViewById(R.id.imgThumbnail);
		// The camera thumbnail is set after the save, on a later looper pass, to the full 40 px
		// high photo.
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() == 40);
	}

	@Test
	public void shutterThenPauseTakesNothingAndHidesOverlay() {
		ActivityController<MainActivity> controller = startCamera();
		View overlay = controller.get().findViewById(R.id.surfaceOverlayLayout);
		controller.get().findViewById(R.id.btnTakePhoto).performClick();
		// Pausing right after the click still shows and then hides the overlay, but no photo is
		// written.
		controller.pause();
		waitFor(() -> overlay.getVisibility() == View.VISIBLE);
		waitFor(() -> overlay.getVisibility() == View.INVISIBLE);
		assertEquals(0, photos().length);
	}

	@Test
	public void volumeKeysTakePhotos() throws Exception {
		MainActivity activity = startCamera().get();
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN }) {
			int before = photos().length;
			// Photo names have one-second resolution, so the next key waits past the previous
			// photo's second.
			Thread.sleep(1100);
			// true means the activity handled the key itself.
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			waitFor(() -> photos().length == before + 1);
		}
	}

	@Test
	public void thumbnailOpensGalleryOnlyWhenPhotosExist() throws Exception {
		MainActivity activity = startCamera().get();
		activity.findViewById(R.id.imgThumbnail).performClick();
		// With no photos, the click starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		takePhoto(activity);
		activity.findViewById(R.id.imgThumbnail).performClick();
		assertEquals(PhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void colourButtonsSetBackdropAndNextStartRestoresIt() {
		MainActivity activity = startCamera().get();
		int[] colors = activity.getResources().getIntArray(R.array.colors_array);
		int[] buttons = { R.id.btnWhite, R.id.btnSkin1, R.id.btnSkin2, R.id.btnRed, R.id.btnGreen, R.id.btnBlue };
		for (int i = 0; i < buttons.length; i++) {
			// The buttons follow colors_array order, so button i gives colour i to both backdrop
			// views.
			activity.findViewById(buttons[i]).performClick();
			assertEquals(colors[i], background(activity, R.id.mainLayout));
			assertEquals(colors[i], background(activity, R.id.surfaceOverlayLayout));
		}
		activity.findViewById(R.id.btnRed).performClick();
		// The last choice, red at index 3, is stored and restored by a fresh start.
		assertEquals(colors[3], background(startCamera().get(), R.id.mainLayout));
	}

	@Test
	public void rateOpensStoreOrFallsBackToWebPage() {
		MainActivity activity = startCamera().get();
		activity.findViewById(R.id.btnRate).performClick();
		assertEquals(Uri.parse("market://details?id=com.evrivex.flash.camera"),
				shadowOf(activity).getNextStartedActivity().getData());

		// no store app: only a browser handles the web page
		shadowOf(activity.getApplication()).checkActivities(true);
		// With activity checks on, starting the market URI fails because nothing handles it, so
		// the button falls back to the http page, which this filter lets the browser resolve.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		web.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName browser = new ComponentName("browser", "Browser");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
		activity.findViewById(R.id.btnRate).performClick();
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.evrivex.flash.camera"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void shutterIconTintedKeepsShape() {
		MainActivity activity = startCamera().get();
		// Tints the shutter icon orange: its opaque centre takes the colour exactly, while its
		// transparent corner keeps alpha 0, read from the top byte.
		Bitmap tinted = ((BitmapDrawable) activity.getColoredShutterDrawable(0xFFFF8000)).getBitmap();
		assertEquals(0xFFFF8000, tinted.getPixel(tinted.getWidth() / 2, tinted.getHeight() / 2));
		assertEquals(0, tinted.getPixel(0, 0) >>> 24);
	}
}
