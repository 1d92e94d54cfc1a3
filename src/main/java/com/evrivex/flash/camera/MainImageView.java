/*
 * Turns touch gestures on a full-size image into callbacks. A horizontal swipe wider than a fifth
 * of the display reports NEXT or PREVIOUS, and a release near the down point reports a click. The
 * touch listener set in the constructor keeps the down position and a flag across events, so each
 * swipe fires only once. setImageFromFile decodes a file and stores an index chosen by the caller,
 * which getCurrentImageId later returns.
 */
package com.evrivex.flash.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

public class MainImageView extends ImageView {

	private Context context;
	private MainImageChangeListener onImageChangeListener;
	private int currentImageId;
	/**
	 * Codes passed to onImageChanged: a finger moving right (larger x) gives PREVIOUS, moving left
	 * gives NEXT.
	 */
	public static int NEXT=1,PREVIOUS=2;
	/**
	 * Set on ACTION_DOWN and cleared once a swipe fires, on ACTION_UP, or on any other action, so
	 * the rest of a gesture cannot fire a second change.
	 */
	private boolean isLastEventDown = false;
	private float photoDownX0;
	private int width;
	private File prvFile=null,nxtFile=null;
	
	public MainImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		this.setOnTouchListener(onTouchListener);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Display width in pixels, used for the swipe threshold; on a 1080-pixel-wide display a
		// swipe must move more than 216 pixels.
		width = wm.getDefaultDisplay().getWidth();
	}
	
	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				photoDownX0 = event.getX();
				isLastEventDown = true;
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if(isLastEventDown == false)
					return false;
				float difX = event.getX();
				// a horizontal swipe longer than a fifth of the screen width changes the image
				if((Math.abs(difX-photoDownX0) > width/5.0F) && onImageChangeListener!=null){
					if(difX-photoDownX0>0)
						onImageChangeListener.onImageChanged(PREVIOUS);
					else
						onImageChangeListener.onImageChanged(NEXT);
					Log.i("tags", "listener");
					isLastEventDown = false;
					return false;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				isLastEventDown = false;
				// Only horizontal travel is compared with the click radius, so a vertical drag
				// that ends near the down x still counts as a click.
				if(Math.abs(event.getX()-photoDownX0) < getResources().getDimension(R.dimen.touch_radius_for_click) && onImageChangeListener != null){
					onImageChangeListener.onClicked();
				}
			}else{
				isLastEventDown = false;
			}
			return true;
        }		
	};

		 public void setImageFromFile(File file,int id){
			 Bitmap bitmap=BitmapFactory.decodeFile(file.getAbsolutePath());
			 this.setImageBitmap(bitmap);
			 // The id is not checked here; the caller keeps it in step with its own list of files.
			 this.currentImageId = id;
		 }
		 
		 public int getCurrentImageId() {
				return currentImageId;
			}
		 
		 
		public void setOnImageChangeListener(MainImageChangeListener onImageChangeListener) {
			this.onImageChangeListener = onImageChangeListener;
		}

}
