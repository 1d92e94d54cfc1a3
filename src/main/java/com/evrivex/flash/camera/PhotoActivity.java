/*
 * Shows the photos in the public Pictures directory whose paths match a photo naming pattern: one
 * at full size in a MainImageView, and all of them as a strip of thumbnails. refreshFiles fills
 * mFile sorted by path and builds views whose ids are derived from each photo's index, so other
 * handlers reach them with findViewById. Swipes, thumbnail taps and deletes all move through mFile
 * using the index stored in the main view. Edits go to PhotoEditActivity and return through
 * onActivityResult, which rebuilds the strip. The thumbnail listener must exist before
 * refreshFiles runs, because refreshFiles attaches it to every thumbnail.
 */
package com.evrivex.flash.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoActivity extends Activity implements View.OnClickListener {

    /**
     * Result-intent keys read in onActivityResult for the saved photo's path and for its
     * thumbnail's path.
     */
    public static final String NEW_EDITED_PHOTO_ABSALUTE_PATH = "new.edited.photo.abs.path";
    public static final String NEW_EDITED_PHOTO_THUMBNAIL_ABSALUTE_PATH = "new.edited.photo.thumbnail.abs.path";

    /**
     * Only the saved result code causes a refresh; any other result leaves the screen unchanged.
     */
    public static final int PHOTO_EDIT_REQUEST_CODE = 10;
    public static final int PHOTO_EDIT_IMAGE_SAVED_RESULT_CODE = 101;
    public static final int PHOTO_EDIT_IMAGE_CANCEL_RESULT_CODE = 100;

    MyScrollView imgsScrollView;
    RelativeLayout thumbnailRealtiveLayout;
    LinearLayout thumbnailsImageLayout, editDeleteLayout;
    MainImageView imageView;
    View.OnClickListener thumbnailOnClickListener;

    /**
     * Photo files sorted by path, or an empty array once refreshFiles has run. An index into this
     * array is also the id of that photo's thumbnail view and the main view's current id.
     */
    File mFile[] = null;
    int height;
    int width;
    int i = 1;
    /**
     * Either +1 or -1, set by the last swipe. It is the id step the thumbnail listener takes when
     * it skips photos whose file is gone; it starts at +1.
     */
    int imageTranslateDirection = 1;

    public void effect(View v) {
        Button btn = (Button) v;
        String btnText = btn.getText().toString();
        switch (btnText) {

            case "effect1": {
            }
            break;
            case "effect2": {
            }
            break;
            case "effect3": {
            }
            break;
            case "effect4": {
            }
            break;
            case "effect5": {
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity);
        // Display size in pixels, used to give each thumbnail the screen's aspect ratio.
        width = this.getWindowManager().getDefaultDisplay().getWidth();
        height = this.getWindowManager().getDefaultDisplay().getHeight();

        imgsScrollView = (MyScrollView) findViewById(R.id.imagesScrollView);
        editDeleteLayout = (LinearLayout) findViewById(R.id.editDeleteLayout);

        // Given a thumbnail view, shows its photo full size and moves the selection border to it.
        // If that photo's file is gone, steps through neighbouring ids until it finds a photo that
        // exists, and gives up when no view has the next id.
        thumbnailOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("tags", "" + imageView.getCurrentImageId());
                View mainV = null;
                if (v != null) {
                    mainV = v;
                    // skip thumbnails whose photo no longer exists, in the current swipe direction
                    while (!((ThumbnailImageView) mainV).getThumbnailFile().exists()) {
                        // Because ids are indices, adding the direction reaches the neighbouring
                        // photo: if id 4 is missing and the direction is -1, id 3 is tried next.
                        mainV = findViewById((mainV.getId()) + imageTranslateDirection);
                        if (mainV == null) {
                            return;
                        } else {
                            Log.i("tags", "chka");
                        }
                    }

                    imageView.setImageFromFile(
                            ((ThumbnailImageView) mainV).getThumbnailFile(),
                            mainV.getId());

                    // Clears every selection border before drawing the chosen one. Border ids are
                    // (index + 1) * 5000, so index 3 is 20000.
                    for (int index = 0; index < mFile.length; index++) {
                        View v1 = findViewById((index + 1) * 5000);
                        if (v1 != null)
                            v1.setBackgroundResource(0);
                    }
                    // The border of the chosen thumbnail; for id 2 this is view 15000.
                    findViewById((mainV.getId() + 1) * 5000)
                            .setBackgroundResource(R.drawable.img_border);
                }
            }
        };

        thumbnailsImageLayout = (LinearLayout) findViewById(R.id.thumbnailsImageLayout);
        refreshFiles();

        imageView = (MainImageView) findViewById(R.id.imgPhoto);
        // Starts on the last photo, the highest index after sorting.
        if (mFile.length != 0)
            imageView.setImageFromFile(mFile[mFile.length - 1], mFile.length - 1);
        imageView.setOnImageChangeListener(new MainImageChangeListener() {
            @Override
            public void onImageChanged(int code) {
                // NEXT moves to index - 1 and PREVIOUS to index + 1; each is bounds-checked and
                // needs the file to exist. From index 5, NEXT shows index 4. The thumbnail
                // listener then redraws the border; if no thumbnail view has that id, findViewById
                // returns null and the listener does nothing.
                if (code == MainImageView.NEXT) {
                    imageTranslateDirection = -1;
                    if (imageView.getCurrentImageId() > 0 &&

                            mFile[imageView.getCurrentImageId() - 1].exists()) {
                        imageView.setImageFromFile(mFile[imageView.getCurrentImageId() - 1], imageView.getCurrentImageId() - 1);
                        thumbnailOnClickListener.onClick(findViewById(imageView.getCurrentImageId()));
                    }
                } else {
                    imageTranslateDirection = 1;
                    if (imageView.getCurrentImageId() < mFile.length - 1 &&
                            mFile[imageView.getCurrentImageId() + 1].exists()) {
                        imageView.setImageFromFile(mFile[imageView.getCurrentImageId() + 1], imageView.getCurrentImageId() + 1);
                        thumbnailOnClickListener.onClick(findViewById(imageView.getCurrentImageId()));
                    }

                }

            }

            @Override
            public void onClicked() {
                // A click shows or hides the thumbnail strip and the edit/delete buttons together.
                if (imgsScrollView.getVisibility() == View.INVISIBLE) {
                    imgsScrollView.setVisibility(View.VISIBLE);
                    editDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    imgsScrollView.setVisibility(View.INVISIBLE);
                    editDeleteLayout.setVisibility(View.INVISIBLE);

                }
            }

        });

        ImageButton btnDeletePhoto = (ImageButton) findViewById(R.id.btnDeletePhoto);
        btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View mainV;
                // With an empty list the button does nothing.
                if (mFile.length > 0) {
                    Log.i("tags", mFile.length - imageView.getCurrentImageId() + "   id");
                    // Deletes the file at the current index, then has the media scanner rescan
                    // that path so the media store can drop the entry.
                    mFile[imageView.getCurrentImageId()].delete();
                    MediaScannerConnection.scanFile(PhotoActivity.this,
                            new String[]{mFile[imageView.getCurrentImageId()].getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });

                    // Thumbnails follow the same naming rule as in refreshFiles: for
                    // Pictures/photo1-2-3-4.jpg the thumbnail is
                    // Pictures/.FrontFlashThumbnais/.photo1-2-3-4.jpg.
                    String[] splitedFile = mFile[imageView.getCurrentImageId()].toString().split("/");
                    File photoStorageDir = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File thumbFile = new File(photoStorageDir.getAbsoluteFile() + "/.FrontFlashThumbnais/."
                            + splitedFile[splitedFile.length - 1]);
                    thumbFile.delete();

                    // collapse the deleted photo's thumbnail container; a photo without a
                    // thumbnail file has none
                    RelativeLayout container = (RelativeLayout) findViewById((imageView.getCurrentImageId() + 1) * 5000000);
                    if (container != null)
                        container.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

                    // Searches for a neighbour whose photo still exists. It walks up by id until
                    // an id has no view, then walks down. The first match is shown with its
                    // border; if none is found, the activity finishes.
                    int step = 1;
                    mainV = findViewById(imageView.getCurrentImageId());
                    if (mainV != null) {
                        Log.i("tags", "sdfsdfsdf");
                        while (true) {
                            if (((ThumbnailImageView) mainV).getThumbnailFile().exists()) {
                                // Uses the view id directly as the index into mFile, since
                                // thumbnail ids equal indices.
                                imageView.setImageFromFile(mFile[mainV.getId()], mainV.getId());
                                findViewById((mainV.getId() + 1) * 5000)
                                        .setBackgroundResource(
                                                R.drawable.img_border);
                                if (mFile.length == 1) {
                                    i = 1;
                                }
                                if (mFile.length == 0) {
                                    finish();
                                }
                                return;
                            } else {
                                int id = mainV.getId() + step;
                                mainV = findViewById(id);

                                if (mainV == null) {
                                    if (step == 1) {
                                        step = -1;
                                        // id - 1 is the view just checked, so the downward walk
                                        // restarts there: if photo 3 was deleted and there is no
                                        // view 4, the step becomes -1, the walk returns to 3, and
                                        // the next try is 2.
                                        mainV = findViewById(id - 1);
                                        if (mainV == null) {
                                            finish();
                                        }
                                    } else {
                                        finish();
                                    }
                                }
                                if (mainV == null) {
                                    break;
                                }
                            }

                        }
                        // Reached only when the walk runs out of views.
                        finish();
                    } else {
                        // The deleted photo had no thumbnail view to start a search from, so the
                        // activity closes.
                        finish();
                    }
                }
            }
        });

        ImageButton photoEditbtn = (ImageButton) findViewById(R.id.btnEditPhoto);

        photoEditbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no photo shown there is nothing to edit.
                if (mFile.length == 0)
                    return;
                Intent intent = new Intent(PhotoActivity.this, PhotoEditActivity.class);
                // The shown photo's path goes out as an extra; the result comes back to
                // onActivityResult under PHOTO_EDIT_REQUEST_CODE.
                String imagePath = mFile[imageView.getCurrentImageId()].getAbsolutePath();
                intent.putExtra(PhotoEditActivity.IMAGE_PATH_EXTRA, imagePath);
                startActivityForResult(intent, PHOTO_EDIT_REQUEST_CODE);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_EDIT_REQUEST_CODE && resultCode == PHOTO_EDIT_IMAGE_SAVED_RESULT_CODE) {
            String newPhotoAbsPath = data.getStringExtra(NEW_EDITED_PHOTO_ABSALUTE_PATH);
            String newPhotoThumbnailAbsPath = data.getStringExtra(NEW_EDITED_PHOTO_THUMBNAIL_ABSALUTE_PATH);
            if (data != null) {
                Log.i("tags","aftre "+newPhotoAbsPath);
                Log.i("tags","after "+newPhotoThumbnailAbsPath);
                // refreshFiles appends views, so the old ones are removed first to avoid
                // duplicates. The rebuilt list drops deleted photos, so the shown photo's index is
                // looked up again.
                File shownFile = mFile[imageView.getCurrentImageId()];
                thumbnailsImageLayout.removeAllViews();
                refreshFiles();
                imageView.setImageFromFile(shownFile, Arrays.asList(mFile).indexOf(shownFile));

                // Scans the newly saved edited photo so it appears in the media store.
                MediaScannerConnection.scanFile(this,
                        new String[]{newPhotoAbsPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }
        }
    }


    public void refreshFiles() {
        String path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        Log.i("Files", "Path: " + path);
        File f = new File(path);

        // listFiles returns null when the directory is missing or cannot be listed; that case
        // becomes an empty array below, so callers can rely on length.
        mFile = f.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                // Matches the lowercased full path: at least one character, then "photo", four
                // dash-separated digit groups, any single character (the dot is unescaped), and
                // "jpg". For example, /storage/pictures/photo12-3-45-6.jpg matches.
                Pattern p = Pattern.compile("[\\w,\\W]+photo\\d+-\\d+-\\d+-\\d+.jpg");
                Matcher m = p.matcher(pathname.toString().toLowerCase());
                if (m.matches()) {
                    return true;
                }
                return false;
            }
        });
        if (mFile == null) {
            mFile = new File[0];
        }

        // Files sort by path string, not by number: photo10-... comes before photo9-... because
        // '1' sorts before '9'.
        Arrays.sort(mFile);
        // view ids: thumbnail = index, selection border = (index + 1) * 5000, container = (index + 1) * 5000000
        for (int index = 0; index < mFile.length; index++) {
            // The loop walks the indices from highest to lowest, so the last sorted photo becomes
            // the leftmost thumbnail. Each thumbnail keeps its photo file and index.
            ThumbnailImageView thumbnailImage
                    = new ThumbnailImageView(this, mFile[mFile.length - 1 - index],
                    mFile.length - 1 - index);

            String[] splitedFile = mFile[mFile.length - 1 - index].toString().split("/");
            File photoStorageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File thumbFile = new File(photoStorageDir.getAbsoluteFile() + "/.FrontFlashThumbnais/."
                    + splitedFile[splitedFile.length - 1]);
            // A photo without a thumbnail file gets no views at all, so findViewById on its index,
            // border id or container id returns null elsewhere.
            if (thumbFile.exists()) {
                int thumbnailSize = (int) getResources().getDimension(R.dimen.thumbnails_size);

                Bitmap thumbnailImageBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
                thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                thumbnailImage.setImageBitmap(thumbnailImageBitmap);
                thumbnailImage.setOnClickListener(thumbnailOnClickListener);

                thumbnailRealtiveLayout = new RelativeLayout(this);
                // For file index k, the container id is (k + 1) * 5000000, the border id is (k +
                // 1) * 5000, and the thumbnail id is k; for k = 0 these are 5000000, 5000 and 0.
                thumbnailRealtiveLayout.setId(5000000 * (mFile.length - 1 - index + 1));
                ImageView selectedThumbnailImageView = new ImageView(this);
                selectedThumbnailImageView.setId((mFile.length - 1 - index + 1) * 5000);
                thumbnailImage.setId(mFile.length - 1 - index);
                // The thumbnail width keeps the screen's aspect ratio, using integer math: on a
                // 1080x1920 display with a size of 192, the width is 1080 * 192 / 1920 = 108.
                thumbnailRealtiveLayout.addView(thumbnailImage, width * thumbnailSize / height, thumbnailSize);
                // The border view is stacked over the thumbnail at the same size; the thumbnail
                // listener sets or clears its background.
                thumbnailRealtiveLayout.addView(selectedThumbnailImageView, width * thumbnailSize / height, thumbnailSize);

                thumbnailsImageLayout.addView(thumbnailRealtiveLayout,
                        new LinearLayout.LayoutParams(width * thumbnailSize / height, thumbnailSize));
            }

        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        thumbnailsImageLayout.setLayoutParams(params);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
