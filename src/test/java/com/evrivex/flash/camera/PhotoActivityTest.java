/*
 * Exercises PhotoActivity, the gallery, on photos taken through the real camera flow and opened by
 * the camera thumbnail's intent. imageView shows one photo, whose id is its index in oldest-first
 * order, and the strip lists thumbnails newest first. Strip items have ids (index + 1) * 5000000
 * and their border views (index + 1) * 5000, while clicking the view whose id equals an index
 * shows that photo. Touches go straight to imageView at x = 160, the middle of the 320 px screen.
 */
package com.evrivex.flash.camera;

import static com.evrivex.flash.camera.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	/** Takes the photos with the camera, then opens the gallery from the thumbnail. */
	private static PhotoActivity galleryWith(int photos) throws Exception {
		MainActivity camera = startCamera().get();
		for (int i = 0; i < photos; i++)
			takePhoto(camera);
		return openGallery(camera);
	}

	private static PhotoActivity openGallery(MainActivity camera) {
		camera.findViewById(R.id.imgThumbnail).performClick();
		// The intent the thumbnail click started builds the gallery, so it gets the same extras a
		// device would.
		return Robolectric.buildActivity(PhotoActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
	}

	/** Down, a move to x + dx, up: a swipe, or a tap when dx is small. */
	private static void drag(PhotoActivity gallery, float dx) {
		touch(gallery.imageView, MotionEvent.ACTION_DOWN, 160);
		touch(gallery.imageView, MotionEvent.ACTION_MOVE, 160 + dx);
		touch(gallery.imageView, MotionEvent.ACTION_UP, 160 + dx);
	}

	private static int shown(PhotoActivity gallery) {
		return gallery.imageView.getCurrentImageId();
	}

	private static boolean bordered(PhotoActivity gallery, int index) {
		// A border view carries img_border only around the selected photo's thumbnail.
		View border = gallery.findViewById((index + 1) * 5000);
		return border.getBackground() != null
				&& shadowOf(border.getBackground()).getCreatedFromResId() == R.drawable.img_border;
	}

	@Test
	public void browseNewestFirstTapSwipeAndToggle() throws Exception {
		PhotoActivity gallery = galleryWith(3);
		// With three photos, the gallery opens on the newest, index 2.
		assertEquals(2, shown(gallery));
		LinearLayout strip = (LinearLayout) gallery.findViewById(R.id.thumbnailsImageLayout);
		assertEquals(3, strip.getChildCount());
		// The first strip child belongs to index 2: (2 + 1) * 5000000.
		assertEquals(3 * 5000000, strip.getChildAt(0).getId());

		gallery.findViewById(1).performClick();
		assertEquals(1, shown(gallery));
		assertTrue(bordered(gallery, 1));
		assertFalse(bordered(gallery, 2));

		// the threshold is a fifth of the 320 px width
		drag(gallery, -60);
		assertEquals(1, shown(gallery));
		// 70 px clears the 64 px threshold where 60 did not; a leftward swipe goes to the older
		// photo, a rightward one to the newer.
		drag(gallery, -70);
		assertEquals(0, shown(gallery));
		assertTrue(bordered(gallery, 0));
		// The selected border is its own view; the image view with id 0 keeps no background.
		assertNull(gallery.findViewById(0).getBackground());
		drag(gallery, 70);
		assertEquals(1, shown(gallery));
		drag(gallery, 70);
		assertEquals(2, shown(gallery));
		assertTrue(bordered(gallery, 2));
		// At the newest photo, a further rightward swipe has nowhere to go.
		drag(gallery, 70);
		assertEquals(2, shown(gallery));

		View bar = gallery.findViewById(R.id.editDeleteLayout);
		// A drag of 0 is a tap, which hides the edit bar and the strip; a second tap shows them
		// again.
		drag(gallery, 0);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.imagesScrollView).getVisibility());
		drag(gallery, 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void deleteShowsNeighbourSwipeTowardGapStaysAndLastOneCloses() throws Exception {
		PhotoActivity gallery = galleryWith(3);
		File[] photos = photos();
		gallery.findViewById(1).performClick();
		gallery.findViewById(R.id.btnDeletePhoto).performClick();
		// Deleting removes both the photo and its hidden thumbnail file.
		assertFalse(photos[1].exists());
		assertFalse(new File(pictures(), ".FrontFlashThumbnais/." + photos[1].getName()).exists());
		// Index 1's strip item, id (1 + 1) * 5000000, stays in place with zero width rather than
		// being removed.
		assertEquals(0, gallery.findViewById(2 * 5000000).getLayoutParams().width);
		// The newer neighbour, index 2, is shown next.
		assertEquals(2, shown(gallery));
		// A swipe toward the deleted index 1 leaves index 2 shown.
		drag(gallery, -70);
		assertEquals(2, shown(gallery));

		gallery.findViewById(R.id.btnDeletePhoto).performClick();
		// With 1 and 2 gone, index 0 is shown and the activity stays open; deleting that last
		// photo finishes the gallery.
		assertEquals(0, shown(gallery));
		assertFalse(gallery.isFinishing());
		gallery.findViewById(R.id.btnDeletePhoto).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(0, photos().length);
	}

	@Test
	public void editOpensEditorAndSavedResultRebuildsStrip() throws Exception {
		PhotoActivity gallery = galleryWith(2);
		gallery.findViewById(R.id.btnEditPhoto).performClick();
		Intent edit = shadowOf(gallery).getNextStartedActivity();
		// Edit sends the shown photo, the newest, to the editor by its absolute path.
		assertEquals(photos()[1].getAbsolutePath(), edit.getStringExtra(PhotoEditActivity.IMAGE_PATH_EXTRA));

		// A cancelled edit leaves the strip as it was.
		shadowOf(gallery).receiveResult(edit, PhotoActivity.PHOTO_EDIT_IMAGE_CANCEL_RESULT_CODE, null);
		LinearLayout strip = (LinearLayout) gallery.findViewById(R.id.thumbnailsImageLayout);
		assertEquals(2, strip.getChildCount());

		// Waits past the second so the saved copy gets a new file name.
		Thread.sleep(1100);
		PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.btnSaveEffect).performClick();
		shadowOf(gallery).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// A saved edit adds a photo and rebuilds the strip, newest first.
		assertEquals(3, strip.getChildCount());
		assertEquals(3 * 5000000, strip.getChildAt(0).getId());

		// a delete before the next save shifts the rebuilt list; edit still opens the shown photo
		gallery.findViewById(0).performClick();
		gallery.findViewById(R.id.btnDeletePhoto).performClick();
		// Read after the delete, when the oldest remaining file is the one shown.
		File shownPhoto = photos()[0];
		Thread.sleep(1100);
		editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.btnSaveEffect).performClick();
		shadowOf(gallery).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		gallery.findViewById(R.id.btnEditPhoto).performClick();
		assertEquals(shownPhoto.getAbsolutePath(), shadowOf(gallery).getNextStartedActivity().getStringExtra(PhotoEditActivity.IMAGE_PATH_EXTRA));
	}

	@Test
	public void photoWithoutThumbnailDeletesAndNoPhotoLeavesNothingToEdit() throws Exception {
		MainActivity camera = startCamera().get();
		File older = takePhoto(camera), newer = takePhoto(camera);
		// Removes the newest photo's thumbnail file, so delete must cope with it missing.
		new File(pictures(), ".FrontFlashThumbnais/." + newer.getName()).delete();
		openGallery(camera).findViewById(R.id.btnDeletePhoto).performClick();
		assertFalse(newer.exists());
		assertTrue(older.exists());

		older.delete();
		PhotoActivity empty = openGallery(camera);
		empty.findViewById(R.id.btnEditPhoto).performClick();
		// With no photo left, edit starts nothing.
		assertNull(shadowOf(empty).getNextStartedActivity());
	}
}
