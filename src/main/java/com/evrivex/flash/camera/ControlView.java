/*
 * Builds a vertical slider from three rows: number labels on top, 13 circle images with a touch
 * overlay in the middle, and a bar holding close and OK buttons around a caption at the bottom.
 * Dragging across the overlay maps the x position to circle index 0 to 12 and draws that circle
 * larger. The label above it shows the offset from the centre (index minus 6, so -6 to 6), and
 * that offset is sent through onChanged. Circles use ids 0 to 12 and labels use (i+1)*100, which
 * is how the touch handler and setVisibility find them. setVisibility returns the selection to the
 * centre.
 */
package com.evrivex.flash.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ControlView extends LinearLayout {

	/**
	 * May stay null; every callback site checks it first.
	 */
	private OnControlChangeListener listener;
	private int width;
	/**
	 * Index of the highlighted circle; 6 is the centre, which stands for offset 0.
	 */
	private int lastId=6;
	/**
	 * Padding for an unselected circle; the selected circle uses this value divided by 2.2, so its
	 * image draws larger in the same cell.
	 */
	private int smallCirclePaddingSize;

	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(LinearLayout.VERTICAL);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		
		float closeOkHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
		// Thirteen equally weighted cells fill the screen width; on a 1080 px display, each is
		// about 83 px, with padding 27 px.
		float smallCircleSize=width/13.0f;
		smallCirclePaddingSize=(int) (smallCircleSize/3);
		
		RelativeLayout circleRelativeLayout=new RelativeLayout(context);
		LinearLayout smallCirclesLayout=new LinearLayout(context);
		smallCirclesLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// The circle row and the overlay share this RelativeLayout, so the overlay added later
		// lies on top of the circles.
		circleRelativeLayout.addView(smallCirclesLayout, new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,(int) (smallCircleSize)));
		LinearLayout numbersLayout=new LinearLayout(context);
		smallCirclesLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout closeOkLayout=new RelativeLayout(context);
		// The order of addition fixes the layout: labels on top, circles in the middle, buttons at
		// the bottom.
		this.addView(numbersLayout, new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,(int) (smallCircleSize)));
		this.addView(circleRelativeLayout, new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,(int) (smallCircleSize)));
		this.addView(closeOkLayout, new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,(int) (closeOkHeight)));
		
		ImageButton closeBtn=new ImageButton(context);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null)
					listener.onCanceled();				
			}
		});
		closeBtn.setImageResource(R.drawable.ic_filter_close);
		closeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		closeBtn.setBackgroundColor(Color.TRANSPARENT);
		// Square buttons the bar's height, with a quarter of that height as top and bottom
		// padding.
		closeBtn.setPadding(0, (int)(closeOkHeight/4), 0, (int)(closeOkHeight/4));
		RelativeLayout.LayoutParams closeBtnParams =new RelativeLayout.LayoutParams((int) closeOkHeight, (int)closeOkHeight);
		closeOkLayout.addView(closeBtn, closeBtnParams);
		
		ImageButton okBtn=new ImageButton(context);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null)
					listener.onAccepted();
			}
		});
		okBtn.setImageResource(R.drawable.ic_filter_ok);
		okBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		okBtn.setBackgroundColor(Color.TRANSPARENT);

		okBtn.setPadding(0, (int)(closeOkHeight/4), 0, (int)(closeOkHeight/4));
		RelativeLayout.LayoutParams okBtnParams =new RelativeLayout.LayoutParams((int) closeOkHeight, (int)closeOkHeight);
		// OK sits at the right; close keeps the default left position.
		okBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeOkLayout.addView(okBtn, okBtnParams);
		

		TextView controllNameTextView=new TextView(context);
		controllNameTextView.setGravity(Gravity.CENTER);
		controllNameTextView.setTextColor(Color.WHITE);
		controllNameTextView.setText("BRIGHTNES");
		closeOkLayout.addView(controllNameTextView, new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		for(int i=0;i<13;i++)
		{
			ImageView smallCircle=new ImageView(context);
			smallCircle.setId(i);
			smallCircle.setPadding(smallCirclePaddingSize, smallCirclePaddingSize, smallCirclePaddingSize, smallCirclePaddingSize);
			// The centre circle starts selected, with the smaller padding.
			if (i==6)
				smallCircle.setPadding((int)(smallCirclePaddingSize/2.2f), (int)(smallCirclePaddingSize/2.2f),(int)(smallCirclePaddingSize/2.2f),(int)(smallCirclePaddingSize/2.2f));
			smallCircle.setImageResource(R.drawable.circle_white);
  			   LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, (int)(smallCircleSize));
  			   params.weight=1;
  			   params.gravity=Gravity.CENTER;
  			   smallCirclesLayout.addView(smallCircle, params);
 			   TextView numberTextiew=new TextView(context);
 			   numberTextiew.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
 			   numberTextiew.setTextColor(Color.WHITE);
 			   // Label ids start at 100, so they never collide with circle ids 0 to 12.
 			   numberTextiew.setId((i+1)*100);
 			  if (i==6)
 				 numberTextiew.setText("0");
 			
 			   LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(0, (int)(smallCircleSize));
 			   params2.weight=1;
 			   params2.gravity=Gravity.TOP;
 			   numbersLayout.addView(numberTextiew, params2);

		}
		
		//the circle overLayout to catch the onTouch event
		LinearLayout overlayLayout=new LinearLayout(context);
		// Focusable and clickable, so the overlay receives the whole gesture above the circles.
		circleRelativeLayout.addView(overlayLayout, new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,(int) (smallCircleSize)));
		overlayLayout.setFocusable(true);
		overlayLayout.setFocusableInTouchMode(true);
		overlayLayout.setClickable(true);
		
        
        OnTouchListener onTouchListener=new OnTouchListener() {

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Truncating x by the cell width gives the index; for example, x=200 with 83 px
				// cells gives index 2 and offset -4. Values outside 0 to 12 are clamped below.
				int id=(int) (event.getX()/smallCircleSize);
				// keep the index within the 13 circles when the touch leaves the view
				if (id<0)
					id=0;
				if (id>12)
					id=12;
				// Only a change of index restores the old circle's padding, enlarges the new one,
				// moves the label text, updates lastId and notifies the listener, so repeated
				// moves within one cell fire nothing.
				if (id!=lastId)
				{
					int prId=lastId;
					findViewById(prId).setPadding(smallCirclePaddingSize, smallCirclePaddingSize, smallCirclePaddingSize, smallCirclePaddingSize);
					findViewById(id).setPadding((int)(smallCirclePaddingSize/2.2f), (int)(smallCirclePaddingSize/2.2f),(int)(smallCirclePaddingSize/2.2f),(int)(smallCirclePaddingSize/2.2f));
					
					((TextView)findViewById((id+1)*100)).setText(""+(id-6));
					((TextView)findViewById((prId+1)*100)).setText("");
					lastId=id;
					
					if (listener!=null)
						listener.onChanged(id-6);
				}
				// Consuming every event, down included, keeps the move events coming to this
				// overlay.
				return true;
			}
		};
		overlayLayout.setOnTouchListener(onTouchListener);
	}

	public void setOnControlChangeListener(OnControlChangeListener listener)
	{
		this.listener=listener;		
	}
	
    /**
     * Any visibility change, hiding included, puts the selection back on the centre without
     * calling onChanged.
     */
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        lastId=6;
    		// Index 13 has no circle, so the null check skips it.
    		for (int i=0;i<14;i++)
    		{
    			if (findViewById(i)!=null)
				{
  				// Each circle found is assumed to have a label at (i+1)*100 to clear.
  				findViewById(i).setPadding(smallCirclePaddingSize, smallCirclePaddingSize, smallCirclePaddingSize, smallCirclePaddingSize);
  				((TextView)findViewById((i+1)*100)).setText("");
  				if (i==6)
  				{
  					findViewById(i).setPadding((int)(smallCirclePaddingSize/2.2f), (int)(smallCirclePaddingSize/2.2f),(int)(smallCirclePaddingSize/2.2f),(int)(smallCirclePaddingSize/2.2f));
  	 				((TextView)findViewById((i+1)*100)).setText("0");

  				}
    				
				}
    		}
    	

    }

}
