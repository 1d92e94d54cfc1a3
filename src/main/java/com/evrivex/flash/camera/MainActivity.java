/*
 * Runs a front-camera "flash" selfie screen that fills the display with a chosen color at full
 * brightness and covers the preview with that color while a photo is taken. onResume opens the
 * camera and sizes the preview surface, HolderCallBack starts the preview once the surface exists,
 * and onPause releases the camera. A shutter press (button or volume key) starts a worker thread
 * that shows the overlay through the handler, waits, then calls takePicture. The picture callback
 * saves a rotated JPEG plus a small thumbnail in a dot-prefixed folder, restarts the preview and
 * hides the overlay. The chosen color index is kept in default shared preferences, and ads are
 * loaded alongside.
 */
package com.evrivex.flash.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes for the handler; the names are the reverse of the overlay's state: VISABLE
	 * hides the overlay so the preview shows, and INVISIBLE shows the colored overlay over it.
	 */
	public static final int ID_MAKE_SURFACE_VISABLE = 1;
	public static final int ID_MAKE_SURFACE_INVISIBLE = 2;
	/**
	 * Passed both to Camera.open and to setCameraDisplayOrientation.
	 */
	final int CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * True makes setPreviewSize size the surface to cover its target rectangle instead of fitting
	 * inside it.
	 */
	final boolean FULL_SCREEN = true;

	/**
	 * Opened in onResume, released and set to null in onPause; the surface callbacks and
	 * setCameraDisplayOrientation check for null.
	 */
	Camera camera;

	SurfaceView cameraSurfaceView;
	SurfaceHolder holder;
	HolderCallBack holderCallBack;

	RelativeLayout.LayoutParams cameraSurfaceViewParams = null;

	CircleImageView imgThumbnail;

	SoundPool sp;
	int soundIdShot;

	/**
	 * Set on the worker thread before takePicture and read by the picture callback; both names
	 * share the same timestamp.
	 */
	File photoFile;
	File photoThumbnail;

	RelativeLayout mainLayout;
	RelativeLayout overlayLayout;

	/**
	 * Preference key for the index into colorsArray that picks the background color.
	 */
	public static String EXTRA_BACKGROUND_COLOR_ID = "background.color.id";
	public static String EXTRA_LAST_PHOTO_PATH = "last.photo.uri";

	/**
	 * Indices 0 to 5 match the six color buttons handled in onClick.
	 */
	int[] colorsArray;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * Read by onResume and by the thumbnail click to decide whether there is anything to show.
	 */
	File[] thumbnailFiles;

	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		final AdRequest in_adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(in_adRequest);

		// Reloading the same request after every close keeps an ad ready for the next isLoaded
		// check in onClick.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				interstitial.loadAd(in_adRequest);
			}
		});

		// A house ad is tried first: on success its image and store link go into myOwnAd; on
		// failure the AdView banner loads instead. Both callbacks go through runOnUiThread, so the
		// view work runs on the main thread whichever thread calls the listener.
		final AdvTypeChanger adv = new AdvTypeChanger(getApplicationContext());
		adv.setOnADVListener(new AdvListener() {

			@Override
			public void onAdvLoaded(String title, final String url, final String packageName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d("dim", "loaded");
							ImageView v = (ImageView) findViewById(R.id.myOwnAd);

							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The click is reported before the store is opened.
									adv.setAdvClicked();

									Uri uri = Uri.parse("market://details?id=" + packageName);
									Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
									// The market scheme is tried first; when no app handles it,
									// the web store URL opens instead.
									try {
										startActivity(goToMarket);
									} catch (ActivityNotFoundException e) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
									}
								}
							});

							Picasso.with(MainActivity.this).load(url).into(v);
						}

						catch (Exception e) {

						}
					}
				});

			}

			@Override
			public void onAdvFailed() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Log.d("dim", "failed");

						AdView adView = (AdView) findViewById(R.id.adView);
						AdRequest adRequest = new AdRequest.Builder().build();

						// Start loading the ad in the background.
						adView.loadAd(adRequest);

					}
				});

			}
		});

		cameraSurfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);

		holder = cameraSurfaceView.getHolder();

		holderCallBack = new HolderCallBack();

		holder.addCallback(holderCallBack);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		imgThumbnail = (CircleImageView) findViewById(R.id.imgThumbnail);

		ImageButton btnWhite = (ImageButton) findViewById(R.id.btnWhite);
		ImageButton btnSkin1 = (ImageButton) findViewById(R.id.btnSkin1);
		ImageButton btnSkin2 = (ImageButton) findViewById(R.id.btnSkin2);

		ImageButton btnRed = (ImageButton) findViewById(R.id.btnRed);
		ImageButton btnGreen = (ImageButton) findViewById(R.id.btnGreen);
		ImageButton btnBlue = (ImageButton) findViewById(R.id.btnBlue);

		btnWhite.setOnClickListener(this);
		btnSkin1.setOnClickListener(this);
		btnSkin2.setOnClickListener(this);
		btnRed.setOnClickListener(this);
		btnGreen.setOnClickListener(this);
		btnBlue.setOnClickListener(this);

		imgThumbnail.setOnClickListener(this);

		overlayLayout = (RelativeLayout) findViewById(R.id.surfaceOverlayLayout);
		// Hidden at start; takePhoto shows it over the preview during a capture, so the screen
		// lights the face with the chosen color.
		overlayLayout.setVisibility(View.INVISIBLE);

		overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		colorsArray = getResources().getIntArray(R.array.colors_array);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		// Defaults to index 0 on first run and is used directly as an array index.
		final int colorID = preferences.getInt(EXTRA_BACKGROUND_COLOR_ID, 0);


		ImageView btnTakePhoto = (ImageView) findViewById(R.id.btnTakePhoto);
		btnTakePhoto.setImageResource(R.drawable.shutter_icon);

		mainLayout.setBackgroundColor(colorsArray[colorID]);
		overlayLayout.setBackgroundColor(colorsArray[colorID]);

		// One stream is enough for the shutter sound played from onShutter.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundIdShot = sp.load(this, R.raw.shutter, 1);

		btnTakePhoto.setOnClickListener(this);

	}

	/**
	 * Recolors the shutter icon: the matrix zeroes every color input and puts each channel's
	 * component of color into the offset column, keeping alpha. With 0xFFFF0000, every pixel
	 * becomes R=255, G=0, B=0 with its own alpha, so the icon's shape is drawn in solid red.
	 */
	public Drawable getColoredShutterDrawable(int color) {
		Bitmap shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_icon);

		Bitmap muttableBitmap = shutterBitmap.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(muttableBitmap);

		float[] matrix = new float[] { 0, 0, 0, 0, Color.red(color), 0, 0, 0, 0, Color.green(color), 0, 0, 0, 0,
				Color.blue(color), 0, 0, 0, 1, 0, };

		ColorMatrix cm = new ColorMatrix(matrix);

		ColorMatrixColorFilter cmf = new ColorMatrixColorFilter(cm);
		Paint paint = new Paint();
		paint.setColorFilter(cmf);

		canvas.drawBitmap(muttableBitmap, 0, 0, paint);

		return new BitmapDrawable(muttableBitmap);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists the thumbnails, matching .jpg in any case. Names embed yyyy-MM-dd-HHmmss, so sorting
	 * by path is chronological and the last entry is the newest. Leaves thumbnailFiles null when the
	 * folder is missing or unreadable.
	 */
	public void refreshFiles() {

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// Same hidden folder that takePhoto writes thumbnails into.
		File f = new File(pictures.getAbsoluteFile() + "/.FrontFlashThumbnais");

		thumbnailFiles = f.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Lowercasing lets the ".JPG" names written by takePhoto match.
				return pathname.toString().toLowerCase().endsWith(".jpg");
			}
		});
		if (thumbnailFiles != null)
			Arrays.sort(thumbnailFiles);
	}

	@Override
	protected void onResume() {

		super.onResume();

		refreshFiles();
		// The black placeholder stays when there are no thumbnails; otherwise Picasso replaces it
		// with the newest one.
		imgThumbnail.setImageResource(R.drawable.black_img);

		if (thumbnailFiles != null && thumbnailFiles.length > 0)
			Picasso.with(MainActivity.this).load(thumbnailFiles[thumbnailFiles.length - 1]).into(imgThumbnail);

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Full brightness while visible; onPause sets -1 to return control to the system setting.
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);

		cameraSurfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);

		holder = cameraSurfaceView.getHolder();

		holderCallBack = new HolderCallBack();

		holder.addCallback(holderCallBack);
		
		// The camera must be open before setPreviewSize, which reads and writes its parameters;
		// the preview itself starts from the surface callbacks.
		camera = Camera.open(CAMERA_ID);
		setPreviewSize(FULL_SCREEN, 1.6f);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = -1F;
		getWindow().setAttributes(layout);
		

		// Releasing frees the camera for other apps, and the null lets the surface callbacks skip
		// it.
		if (camera != null) {

			camera.release();

		}
		camera = null;

		holder.removeCallback(holderCallBack);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the loaded shutter sound.
		sp.release();
	}

	/**
	 * Display size is divided by divideVal to get the requested preview size: 1080x1920 at 1.6
	 * gives 675x1200, asked for as 1200x675 since the larger side goes first, and only when the
	 * camera lists it; else the camera keeps its own preview size. Picture size is set to the
	 * display size only when the camera lists that exact size in either orientation.
	 */
	void setPreviewSize(boolean fullScreen, float divideVal) {

		Display display = getWindowManager().getDefaultDisplay();
		boolean widthIsMax = false;

		// Integer truncation: 1080 / 1.6 gives 675.
		int width = (int) (display.getWidth() / divideVal);
		int height = (int) (display.getHeight() / divideVal);

		if (width > height)
			widthIsMax = true;

		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
		boolean allowed = false;

		// Picture sizes are checked in both orientations, so a display of 1080x1920 matches a
		// listed 1920x1080.
		for (Camera.Size size : sizes) {
			Log.i("tags", size.width + " x " + size.height + "   camSize");
			if (size.width == display.getHeight() && size.height == display.getWidth())
				allowed = true;
			if (size.width == display.getWidth() && size.height == display.getHeight())
				allowed = true;

		}

		// Portrait case (height is larger): each size is passed with the larger value first, as in
		// the example above.
		if (!widthIsMax) {
			if (allowed)
				params.setPictureSize(display.getHeight(), display.getWidth());
			// Camera.Size equality compares width and height, so contains finds only an exact
			// match.
			if (params.getSupportedPreviewSizes().contains(camera.new Size(height, width)))
				params.setPreviewSize(height, width);
			camera.setParameters(params);
		} else {
			if (allowed)
				params.setPictureSize(display.getWidth(), display.getHeight());
			if (params.getSupportedPreviewSizes().contains(camera.new Size(width, height)))
				params.setPreviewSize(width, height);
			camera.setParameters(params);
		}
		Log.i("tags", allowed + "allowed");

		// Rereads the preview size in effect, whether or not the requested one was accepted.
		Camera.Size size = camera.getParameters().getPreviewSize();

		RectF rectDisplay = new RectF();

		RectF rectPreview = new RectF();

		rectDisplay.set(0, 0, width, height);

		// Orients the preview rectangle like the display, swapping sides in portrait.
		if (widthIsMax)
			rectPreview.set(0, 0, size.width, size.height);
		else
			rectPreview.set(0, 0, size.height, size.width);

		Matrix matrix = new Matrix();

		// scale the preview into the display, or the display into the preview for full screen
		if (!fullScreen) {
			matrix.setRectToRect(rectPreview, rectDisplay,
					Matrix.ScaleToFit.START);
		} else {
			matrix.setRectToRect(rectDisplay, rectPreview,
					Matrix.ScaleToFit.START);
			matrix.invert(matrix);
		}

		// Both rectangles start at the origin and the matrix only scales, so right and bottom
		// become the new width and height. Example: target 675x1200 and preview 1280x720 (720x1280
		// in portrait) scale by 0.9375 in full screen, giving a 675x1200 surface.
		matrix.mapRect(rectPreview);
		cameraSurfaceView.getLayoutParams().height = (int) (rectPreview.bottom);
		cameraSurfaceView.getLayoutParams().width = (int) (rectPreview.right);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both volume keys are consumed as shutter presses.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			takePhoto();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.imgThumbnail:

			// The gallery opens only when at least one thumbnail exists; the interstitial, if
			// ready, shows on top of it.
			if (thumbnailFiles != null && thumbnailFiles.length > 0) {

				Intent intent = new Intent(this, PhotoActivity.class);
				startActivity(intent);
				if (interstitial.isLoaded())
					interstitial.show();

			}

			break;

		case R.id.btnTakePhoto:
			takePhoto();

			break;
		case R.id.btnWhite:

			// Each color button colors both layouts so the overlay matches, then commits its
			// index, which onCreate reads back on the next start.
			mainLayout.setBackgroundColor(colorsArray[0]);
			overlayLayout.setBackgroundColor(colorsArray[0]);

			editor.putInt(MainActivity.EXTRA_BACKGROUND_COLOR_ID, 0);
			editor.commit();

			break;
		case R.id.btnSkin1:

			mainLayout.setBackgroundColor(colorsArray[1]);
			overlayLayout.setBackgroundColor(colorsArray[1]);

			editor.putInt(MainActivity.EXTRA_BACKGROUND_COLOR_ID, 1);
			editor.commit();

			break;
		case R.id.btnSkin2:

			mainLayout.setBackgroundColor(colorsArray[2]);
			overlayLayout.setBackgroundColor(colorsArray[2]);

			editor.putInt(MainActivity.EXTRA_BACKGROUND_COLOR_ID, 2);
			editor.commit();

			break;
		case R.id.btnRed:

			mainLayout.setBackgroundColor(colorsArray[3]);
			overlayLayout.setBackgroundColor(colorsArray[3]);

			editor.putInt(MainActivity.EXTRA_BACKGROUND_COLOR_ID, 3);
			editor.commit();

			break;

		case R.id.btnGreen:

			mainLayout.setBackgroundColor(colorsArray[4]);
			overlayLayout.setBackgroundColor(colorsArray[4]);

			editor.putInt(MainActivity.EXTRA_BACKGROUND_COLOR_ID, 4);
			editor.commit();

			break;

		case R.id.btnBlue:

			mainLayout.setBackgroundColor(colorsArray[5]);
			overlayLayout.setBackgroundColor(colorsArray[5]);

			editor.putInt(MainActivity.EXTRA_BACKGROUND_COLOR_ID, 5);
			editor.commit();

			// Only the blue button also shows the interstitial.
			if (interstitial.isLoaded())
				interstitial.show();

			break;
		}

	}

	public void rate(View v) {

		// Same market-then-web fallback as the house ad, for this app's own package.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}

	}

	
	 public void takePhoto() {
		 // A worker thread keeps the 150 ms wait off the main thread; the handler, created with
		 // the activity on the main thread, makes the overlay change there.
		 Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {

					handler.sendEmptyMessage(ID_MAKE_SURFACE_INVISIBLE);

					// sleep a while to be sure that surface become invisible
					try {
						Thread.sleep(150);
					} catch (InterruptedException e1) {
					}

					// Names carry the capture second, so two captures in the same second reuse the
					// names and the newer files replace the older ones.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
					Date resultdate = new Date(System.currentTimeMillis());

					String photoDate = sdf.format(resultdate);

					File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

					photoFile = new File(pictures, "photo" + photoDate + ".JPG");

					File thumbnailSDir = new File(pictures.getAbsoluteFile() + "/.FrontFlashThumbnais");
					// mkdir creates one level only, so it relies on the public Pictures folder
					// already existing.
					if (!thumbnailSDir.exists())
						thumbnailSDir.mkdir();
					photoThumbnail = new File(thumbnailSDir, ".photo" + photoDate + ".JPG");


		// The callbacks arrive on the thread that opened the camera, here the main thread, which
		// is what lets them load into imgThumbnail. A press during a capture, or after onPause
		// released the camera, takes nothing and hides the overlay again.
		try {
		camera.takePicture(new Camera.ShutterCallback() {
			

			@Override
			public void onShutter() {
				// Full volume on both channels, no loop, normal rate.
				sp.play(soundIdShot, 1, 1, 0, 0, 1);

			}
		}, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try {

					Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);

					Matrix matrix = new Matrix();
					// Rotates the front-camera frame by 270 degrees into portrait; the decoded
					// source is recycled once the rotated copy exists.
					matrix.preRotate(270);

					Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
							matrix, false);
					source.recycle();

					FileOutputStream out = null;

					try {
						out = new FileOutputStream(photoFile);

						// The full photo is saved at quality 87 and the thumbnail at 60.
						rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 87, out);
					} catch (Exception e) {
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
						}
					}

					// Thumbnail height is the thumbnails_size dimension divided by 1.2, and width
					// follows the display's aspect: 120 px gives 100, and on 1080x1920 the width
					// is 1080*100/1920 = 56 after integer division.
					int thumbnailSize = (int) ((getResources().getDimension(R.dimen.thumbnails_size)) / 1.20f);
					int width = getWindowManager().getDefaultDisplay().getWidth();
					int height = getWindowManager().getDefaultDisplay().getHeight();

					Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(rotatedBitmap, (width * (thumbnailSize)) / height, 
							thumbnailSize, false);

					try {
						out = new FileOutputStream(photoThumbnail);

						thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
					} catch (Exception e) {
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
						}

					}

					rotatedBitmap.recycle();
					thumbnailBitmap.recycle();
					// The circular thumbnail shows the full photo just saved, and refreshFiles
					// adds the new thumbnail so a thumbnail click can open the gallery.
					Picasso.with(MainActivity.this).load(photoFile).into(imgThumbnail);
					refreshFiles();

					// takePicture stops the preview, so it must be restarted before the next
					// capture and before the overlay is hidden.
					camera.startPreview();
					handler.sendEmptyMessage(ID_MAKE_SURFACE_VISABLE);

					// A media scan makes the new photo visible to gallery apps.
					MediaScannerConnection.scanFile(MainActivity.this, new String[] { photoFile.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}
							});

				}

				catch (Exception e) {

				}
			}

		}
					);
		} catch (RuntimeException e) {
			handler.sendEmptyMessage(ID_MAKE_SURFACE_VISABLE);
		}
				}
			});
			// Raising the priority shortens the delay between showing the overlay and the capture.
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		
	}

	void setCameraDisplayOrientation(int cameraId) {

		// Converts the display rotation constant into degrees for the formula below.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result = 0;

		Camera.CameraInfo info = new Camera.CameraInfo();

		Camera.getCameraInfo(cameraId, info);
		// Both formulas add 360 so the value is non-negative before the modulo. Front camera with
		// sensor orientation 270 at rotation 0: 720 - 0 - 270 = 450, and 450 % 360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			result = 360 - degrees + info.orientation;

		} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = 360 - degrees - info.orientation + 360;
		}

		result %= 360;

		if (camera != null)
			camera.setDisplayOrientation(result);

	}

	// shows or hides the colored overlay over the camera preview
	 Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ID_MAKE_SURFACE_VISABLE:
				overlayLayout.setVisibility(View.INVISIBLE);
				break;
			case ID_MAKE_SURFACE_INVISIBLE:
				overlayLayout.setVisibility(View.VISIBLE);
				break;

			}
			// Returning false lets Handler's own handleMessage run after the callback.
			return false;
		}
	});

	/**
	 * Attaches the open camera to the surface when it is created, and on each change stops the
	 * preview, reapplies the display orientation and restarts it; nothing is done on destroy
	 * because onPause already releases the camera.
	 */
	class HolderCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				if (camera != null) {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				}

			} catch (IOException e) {
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera != null) {

				camera.stopPreview();

				setCameraDisplayOrientation(CAMERA_ID);

			}

			try {

				if (camera != null) {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				}

			} catch (Exception e) {
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			
		}
	}

}
