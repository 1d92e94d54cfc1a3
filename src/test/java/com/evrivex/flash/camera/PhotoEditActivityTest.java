/*
 * Exercises PhotoEditActivity on the 40 x 30 stub frame, and on a real photo for saving. Effects,
 * adjustments and turns change the shown bitmap, read back from editImageView, while editor.bitmap
 * holds what has been accepted. An adjustment control previews on the shown bitmap until OK bakes
 * the change into editor.bitmap or X returns to it. Colour changes are checked by sampling pixels
 * against per-channel formulas.
 */
package com.evrivex.flash.camera;

import static com.evrivex.flash.camera.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.function.IntUnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

	private static PhotoEditActivity editor(String path) {
		Intent intent = new Intent().putExtra(PhotoEditActivity.IMAGE_PATH_EXTRA, path);
		return Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
	}

	private static PhotoEditActivity editorOnFrame() {
		return editor(new File("stubs/camera/frame.jpg").getAbsolutePath());
	}

	private static Bitmap shown(PhotoEditActivity editor) {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editImageView)).getDrawable()).getBitmap();
	}

	/** Opens the control and drags its slider to the value; returns the preview. */
	private static Bitmap slide(PhotoEditActivity editor, int control, int value) {
		editor.findViewById(control).performClick();
		// The second child of controlView holds the slider row; its touch handler reads only x.
		View row = ((ViewGroup) editor.controlView.getChildAt(1)).getChildAt(1);
		// Maps -6..6 onto 13 equal cells across 320 px and touches the centre of the value's cell:
		// 3 gives 9.5 * 320 / 13 ≈ 233.8 px.
		touch(row, MotionEvent.ACTION_DOWN, (value + 6.5f) * 320 / 13);
		return shown(editor);
	}

	private static View controlButton(PhotoEditActivity editor, int index) {
		// The third child of controlView holds the buttons: 0 reverts to the accepted bitmap, 1
		// accepts the preview.
		return ((ViewGroup) editor.controlView.getChildAt(2)).getChildAt(index);
	}

	/** Every pixel of after is the channel function of before's, within JPEG-free rounding. */
	private static void assertChannels(Bitmap before, Bitmap after, IntUnaryOperator r, IntUnaryOperator g, IntUnaryOperator b) {
		// Samples every seventh pixel in each direction and allows 2 per channel for rounding;
		// expected values are clamped to 0..255, the range a channel can hold.
		for (int x = 0; x < before.getWidth(); x += 7)
			for (int y = 0; y < before.getHeight(); y += 7) {
				int p = before.getPixel(x, y), q = after.getPixel(x, y);
				assertEquals(clamp(r.applyAsInt(Color.red(p))), Color.red(q), 2);
				assertEquals(clamp(g.applyAsInt(Color.green(p))), Color.green(q), 2);
				assertEquals(clamp(b.applyAsInt(Color.blue(p))), Color.blue(q), 2);
			}
	}

	private static int clamp(int c) {
		return Math.max(0, Math.min(255, c));
	}

	private static void assertSamePixels(Bitmap expected, Bitmap actual) {
		assertChannels(expected, actual, c -> c, c -> c, c -> c);
	}

	@Test
	public void effectsHaveThumbnailsAndApplyToPhoto() {
		PhotoEditActivity editor = editorOnFrame();
		Bitmap base = editor.bitmap;
		for (int i = 0; i < 9; i++) {
			ImageView effect = (ImageView) editor.findViewById(editor.getResources().getIdentifier("effect" + i + "Btn", "id", editor.getPackageName()));
			Bitmap thumbnail = ((BitmapDrawable) effect.getDrawable()).getBitmap();
			// Effect thumbnails are the frame scaled to 50 px wide: 30 * 50 / 40 = 37.5, cut to
			// 37.
			assertEquals(50, thumbnail.getWidth());
			assertEquals(37, thumbnail.getHeight());
		}
		editor.findViewById(R.id.effect8Btn).performClick();
		// effect8 inverts each channel; effect0 brings back the untouched base.
		assertChannels(base, shown(editor), c -> 255 - c, c -> 255 - c, c -> 255 - c);
		editor.findViewById(R.id.effect0Btn).performClick();
		assertSamePixels(base, shown(editor));
	}

	@Test
	public void adjustPreviewsThenOkBakesAndXReverts() {
		PhotoEditActivity editor = editorOnFrame();
		Bitmap base = editor.bitmap;
		// Brightness 3 gives 1.2 * c + 30, so c = 100 becomes 150.
		Bitmap preview = slide(editor, R.id.brightnesControlBtn, 3);
		// While a control is open, the effect-type row is hidden.
		assertEquals(View.VISIBLE, editor.controlView.getVisibility());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.typeLayout).getVisibility());
		assertChannels(base, preview, c -> Math.round(1.2f * c + 30), c -> Math.round(1.2f * c + 30), c -> Math.round(1.2f * c + 30));
		// OK bakes the preview into editor.bitmap and shows the type row again.
		controlButton(editor, 1).performClick();
		assertEquals(View.INVISIBLE, editor.controlView.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.typeLayout).getVisibility());
		assertSamePixels(preview, editor.bitmap);

		slide(editor, R.id.contrastControlBtn, 6);
		// X drops the contrast preview and shows the brightness result baked before it.
		controlButton(editor, 0).performClick();
		assertSamePixels(preview, shown(editor));

		// OK with the slider left at 0 changes nothing
		editor.findViewById(R.id.saturationControlBtn).performClick();
		controlButton(editor, 1).performClick();
		assertSamePixels(preview, editor.bitmap);
	}

	@Test
	public void colourMaths() {
		PhotoEditActivity editor = editorOnFrame();
		Bitmap base = editor.bitmap;
		// Contrast 6 doubles the distance from 127.5: c = 200 gives 272.5, clamped to 255.
		assertChannels(base, slide(editor, R.id.contrastControlBtn, 6), c -> Math.round(2 * c - 127.5f), c -> Math.round(2 * c - 127.5f), c -> Math.round(2 * c - 127.5f));
		controlButton(editor, 0).performClick();
		// Contrast -6 halves that distance: c = 0 gives 63.75, rounded to 64.
		assertChannels(base, slide(editor, R.id.contrastControlBtn, -6), c -> Math.round(0.5f * c + 63.75f), c -> Math.round(0.5f * c + 63.75f), c -> Math.round(0.5f * c + 63.75f));
		controlButton(editor, 0).performClick();
		// Temperature -6 scales red and green down, leaves blue and adds 15; +6 keeps red, scales
		// green and blue down and adds 25.
		assertChannels(base, slide(editor, R.id.temperatureControlBtn, -6), c -> Math.round(0.7449f * c + 15), c -> Math.round(0.7894f * c + 15), c -> c + 15);
		controlButton(editor, 0).performClick();
		assertChannels(base, slide(editor, R.id.temperatureControlBtn, 6), c -> c + 25, c -> Math.round(0.833f * c + 25), c -> Math.round(0.6787f * c + 25));
		controlButton(editor, 0).performClick();
		// Saturation -6 leaves a grey pixel, its channels equal within 1.
		Bitmap grey = slide(editor, R.id.saturationControlBtn, -6);
		int p = grey.getPixel(20, 15);
		assertEquals(Color.red(p), Color.green(p), 1);
		assertEquals(Color.green(p), Color.blue(p), 1);

		// an accepted saturation is baked in once; the effects then apply as before
		controlButton(editor, 1).performClick();
		// After OK, editor.bitmap is the saturated image, and the effects are applied to it.
		Bitmap saturated = editor.bitmap;
		editor.findViewById(R.id.effect8Btn).performClick();
		assertChannels(saturated, shown(editor), c -> 255 - c, c -> 255 - c, c -> 255 - c);

		float[] m = new float[25];
		for (int i = 0; i < 25; i++)
			m[i] = i;
		// matrixMul treats 25 floats as a 5 x 5 row-major matrix; multiplying by the identity
		// leaves m unchanged.
		assertArrayEquals(m, editor.matrixMul(PhotoEditActivity.identityMatrix, m), 0f);
		// Element 7 works out to 10 + 42 + 84 + 136 + 198 = 470.
		float[] product = editor.matrixMul(m, m);
		// row 1, column 2 of the square: sum over j of m[5 + j] * m[5j + 2]
		assertEquals(5 * 2 + 6 * 7 + 7 * 12 + 8 * 17 + 9 * 22, product[7], 0f);
	}

	@Test
	public void rotateAndMirrorRebuildThumbnails() {
		PhotoEditActivity editor = editorOnFrame();
		Bitmap base = editor.bitmap;
		// Rotation turns the frame clockwise to 30 x 40, so the top-left pixel moves to the
		// top-right, x 29.
		editor.findViewById(R.id.rotateBtn).performClick();
		Bitmap turned = shown(editor);
		assertEquals(30, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertEquals(base.getPixel(0, 0), turned.getPixel(29, 0));
		// Effect thumbnails are rebuilt from the turned frame, now 37 wide: 30 * 50 / 40 = 37.5.
		assertEquals(37, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.effect0Btn)).getDrawable()).getBitmap().getWidth());

		// Mirroring flips left to right, and the shown bitmap is editor.bitmap itself.
		editor.findViewById(R.id.mirrorBtn).performClick();
		assertEquals(turned.getPixel(29, 5), shown(editor).getPixel(0, 5));
		assertSame(editor.bitmap, shown(editor));
	}

	@Test
	public void holdComparesWithBaseExceptWhileSliding() {
		PhotoEditActivity editor = editorOnFrame();
		View photo = editor.findViewById(R.id.editImageView);
		Bitmap base = editor.bitmap;
		editor.findViewById(R.id.effect8Btn).performClick();
		Bitmap inverted = shown(editor);
		// Holding the photo shows the base bitmap object for comparison; releasing brings back the
		// effect.
		touch(photo, MotionEvent.ACTION_DOWN, 10);
		assertSame(base, shown(editor));
		touch(photo, MotionEvent.ACTION_UP, 10);
		assertSame(inverted, shown(editor));

		Bitmap preview = slide(editor, R.id.brightnesControlBtn, 2);
		// With the slider control open, a hold keeps the preview instead.
		touch(photo, MotionEvent.ACTION_DOWN, 10);
		assertSame(preview, shown(editor));
	}

	@Test
	public void saveWritesPhotoAndThumbnailCancelAndBackDoNot() throws Exception {
		File photo = takePhoto(startCamera().get());
		// Waits past the second so the edited copy cannot share the photo's file name.
		Thread.sleep(1100);
		PhotoEditActivity editor = editor(photo.getAbsolutePath());
		// Back leaves the editor open.
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.btnSaveEffect).performClick();
		assertTrue(editor.isFinishing());
		// Save finishes with the saved code and returns the paths of the new photo and its
		// thumbnail.
		assertEquals(PhotoActivity.PHOTO_EDIT_IMAGE_SAVED_RESULT_CODE, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		File saved = new File(result.getStringExtra(PhotoActivity.NEW_EDITED_PHOTO_ABSALUTE_PATH));
		assertTrue(saved.getName().matches("photo\\d{4}-\\d\\d-\\d\\d-\\d{6}\\.JPG"));
		// The saved copy keeps the photo's 40 px height; its thumbnail, in the hidden thumbnail
		// folder, is 66 high.
		assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getHeight());
		File thumbnail = new File(result.getStringExtra(PhotoActivity.NEW_EDITED_PHOTO_THUMBNAIL_ABSALUTE_PATH));
		assertEquals(new File(pictures(), ".FrontFlashThumbnais/." + saved.getName()), thumbnail);
		assertEquals(66, BitmapFactory.decodeFile(thumbnail.getPath()).getHeight());

		PhotoEditActivity cancelled = editor(photo.getAbsolutePath());
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancel also finishes, with the cancel code.
		assertEquals(PhotoActivity.PHOTO_EDIT_IMAGE_CANCEL_RESULT_CODE, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void tabsShowOnePanelAndItsPressedIcon() {
		PhotoEditActivity editor = editorOnFrame();
		int[] tabs = { R.id.filterButton, R.id.adjustButton, R.id.cropButton };
		int[] panels = { R.id.filterScrollView, R.id.adjustLayout, R.id.cropLayout };
		int[] icons = { R.id.filterImage, R.id.adjustImage, R.id.cropImage };
		int[] plain = { R.drawable.filter_icon, R.drawable.adjust_icon, R.drawable.crop_icon };
		int[] pressed = { R.drawable.filter_pressed_icon, R.drawable.adjust_pressed_icon, R.drawable.crop_pressed_icon };
		// Each tab shows only its own panel and its pressed icon; the other two panels go
		// invisible with plain icons.
		for (int tab = 0; tab < 3; tab++) {
			editor.findViewById(tabs[tab]).performClick();
			for (int i = 0; i < 3; i++) {
				assertEquals(i == tab ? View.VISIBLE : View.INVISIBLE, editor.findViewById(panels[i]).getVisibility());
				ImageView icon = (ImageView) editor.findViewById(icons[i]);
				assertEquals(i == tab ? pressed[i] : plain[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
	}
}
