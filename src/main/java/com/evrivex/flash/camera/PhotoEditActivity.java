/*
 * Lets the user edit one photo whose file path comes from the launching intent. Tapping a filter
 * thumbnail previews a color-matrix effect, the adjust controls preview brightness, contrast,
 * temperature or saturation, and rotate and mirror change the image directly. Two bitmaps carry
 * the state: bitmap is the committed base that filters start from, and mutableBitmap is the latest
 * result, which adjustments, rotation and saving read. doEffect and doAdjustEffect both draw a
 * copy through a ColorMatrixColorFilter, and the shared saturation field can replace their matrix.
 * Save writes the latest result and a small thumbnail to the public Pictures directory and returns
 * both paths to the caller, while Cancel returns without data.
 */
package com.evrivex.flash.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also the click listener for the effect, control, rotate, mirror, cancel and save buttons wired
 * in onCreate; the three tab buttons use a separate listener.
 */
public class PhotoEditActivity extends Activity implements View.OnClickListener{
    /**
     * Intent extra key under which the caller passes the file path of the image to edit.
     */
    public static  String IMAGE_PATH_EXTRA = "image.edit.path";
    ImageView editImage;
    RelativeLayout typeLayout;
    LinearLayout adjustLayout;
    LinearLayout cropLayout;
    HorizontalScrollView filterScrollView;
    /**
     * Committed base image. Filter buttons apply to it, so choosing a second filter replaces the
     * first instead of stacking on it; only onCreate, accepting an adjustment, rotate and mirror
     * assign it.
     */
    Bitmap bitmap;
    /**
     * Latest result. doEffect stores its output here, so a previewed filter becomes the image that
     * adjustments, rotation and saving read; refreshEffectThumbnails resets it to the image it was
     * given.
     */
    Bitmap mutableBitmap;
    /**
     * Holds one of the CONTROL_ constants, set when a control button opens the slider; it decides
     * which matrix onChanged builds.
     */
    int currentControlMode;
    static final int CONTROL_BRIGHTNES = 1;
    static final int CONTROL_CONTRAST = 2;
    static final int CONTROL_TEMPERATURE = 3;
    static final int CONTROL_SATURATION = 4;
    ControlView controlView;
    
    /** 
     * 5*5 单位矩阵
     */
    static float[] identityMatrix = new float[] 
            {1, 0, 0, 0, 0,
             0, 1, 0, 0, 0,
             0, 0, 1, 0, 0,
             0, 0, 0, 1, 0,
             0, 0, 0, 0, 1};
    float[] effectSumMatrix = identityMatrix;
    /**
     * Matrix the open control would apply on accept. It starts as the shared identity, and the
     * code assigns new arrays instead of writing into elements, which keeps identityMatrix
     * unchanged.
     */
    float[] cmData = identityMatrix;
    
    // 饱和度单独调整
    float saturation = 1.0f;
    
    
    /**
     * Interstitial ad requested in onCreate and shown, if loaded by then, when the editor closes
     * through Cancel or Save.
     */
    private InterstitialAd interstitial;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_edit_activity);      
        // The ad is requested here; Cancel and Save show it only when isLoaded() is true, and
        // otherwise close without it.
        interstitial = new InterstitialAd(getApplicationContext());
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // Create ad request.
            AdRequest in_adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            interstitial.loadAd(in_adRequest);
            
            // Set Ad Listener to use the callbacks below
            interstitial.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
   

        
        // Path of the image to edit, passed by the launching activity under IMAGE_PATH_EXTRA.
        String imagePath = getIntent().getStringExtra(IMAGE_PATH_EXTRA);
        
        Log.i("tags", imagePath);
        
        try{
            bitmap = BitmapFactory.decodeFile(imagePath);
            // Both fields start as the same decoded bitmap, so before any edit the press-and-hold
            // comparison shows no difference.
            mutableBitmap = bitmap;
        }catch(Exception e){
            
            e.printStackTrace();
        }
        
        ImageView effect0ImageView = (ImageView) findViewById(R.id.effect0Btn);
        effect0ImageView.setOnClickListener(this);
        ImageView effect1ImageView = (ImageView) findViewById(R.id.effect1Btn);
        effect1ImageView.setOnClickListener(this);
        ImageView effect2ImageView = (ImageView) findViewById(R.id.effect2Btn);
        effect2ImageView.setOnClickListener(this);
        ImageView effect3ImageView = (ImageView) findViewById(R.id.effect3Btn);
        effect3ImageView.setOnClickListener(this);
        ImageView effect4ImageView = (ImageView) findViewById(R.id.effect4Btn);
        effect4ImageView.setOnClickListener(this);
        ImageView effect5ImageView = (ImageView) findViewById(R.id.effect5Btn);
        effect5ImageView.setOnClickListener(this);
        ImageView effect6ImageView = (ImageView) findViewById(R.id.effect6Btn);
        effect6ImageView.setOnClickListener(this);
        ImageView effect7ImageView = (ImageView) findViewById(R.id.effect7Btn);
        effect7ImageView.setOnClickListener(this);
        ImageView effect8ImageView = (ImageView) findViewById(R.id.effect8Btn);
        effect8ImageView.setOnClickListener(this);
        
        // Builds the nine thumbnails from the decoded photo; the call also resets mutableBitmap,
        // which the thumbnail effects overwrite.
        refreshEffectThumbnails(bitmap);
        
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        
        Button btnSave = (Button) findViewById(R.id.btnSaveEffect);
        btnSave.setOnClickListener(this);
        
        typeLayout = (RelativeLayout) findViewById(R.id.typeLayout);
        adjustLayout = (LinearLayout) findViewById(R.id.adjustLayout);
        // The filter strip starts visible with its tab icon pressed; the adjust and crop panels
        // start hidden.
        adjustLayout.setVisibility(View.INVISIBLE);
        cropLayout= (LinearLayout) findViewById(R.id.cropLayout);
        cropLayout.setVisibility(View.INVISIBLE);
        filterScrollView = (HorizontalScrollView) findViewById(R.id.filterScrollView);
        
        ImageView filterImageView = (ImageView) findViewById(R.id.filterImage);
        filterImageView.setImageResource(R.drawable.filter_pressed_icon);
        
        
        //the control buttons
        RelativeLayout brightnesControlBtn = (RelativeLayout) findViewById(R.id.brightnesControlBtn);
        brightnesControlBtn.setOnClickListener(this);
        RelativeLayout contrastControlBtn = (RelativeLayout) findViewById(R.id.contrastControlBtn);
        contrastControlBtn.setOnClickListener(this);
        RelativeLayout temperatureControlBtn = (RelativeLayout) findViewById(R.id.temperatureControlBtn);
        temperatureControlBtn.setOnClickListener(this);
        RelativeLayout saturationControlBtn = (RelativeLayout) findViewById(R.id.saturationControlBtn);
        saturationControlBtn.setOnClickListener(this);
        RelativeLayout rotateBtn = (RelativeLayout) findViewById(R.id.rotateBtn);
        rotateBtn.setOnClickListener(this);
        RelativeLayout mirrorBtn = (RelativeLayout) findViewById(R.id.mirrorBtn);
        mirrorBtn.setOnClickListener(this);
        
        editImage = (ImageView) findViewById(R.id.editImageView);
        editImage.setImageBitmap(bitmap);
        
        // Press-and-hold comparison: while a finger is down the committed base is shown, and on
        // release the latest result returns.
        editImage.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // Ignored while the slider is open, so touching the photo cannot replace the live
                // adjustment preview.
                if (controlView.getVisibility() == View.VISIBLE) {
                    return true;
                }
                
                // Returning true on DOWN keeps this view receiving the rest of the gesture,
                // including the UP handled below.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editImage.setImageBitmap(bitmap);
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editImage.setImageBitmap(mutableBitmap);
                }
                return false;
            }
        });
        
        controlView = (ControlView) findViewById(R.id.controlView);
        // Slider callbacks: onChanged rebuilds cmData and previews it, onCanceled drops it, and
        // onAccepted bakes it into bitmap.
        controlView.setOnControlChangeListener(new OnControlChangeListener() {
            
            @SuppressWarnings("incomplete-switch")
            @Override
            public void onChanged(int value) {
                Log.i("tags",""+value);
                
                float scale;
                // Every mode except saturation sets saturation back to 1, because doAdjustEffect
                // lets ColorMatrix.setSaturation replace the whole matrix whenever saturation
                // differs from 1.
                switch (currentControlMode) {
                // 亮度
                case CONTROL_BRIGHTNES:
                    saturation = 1.0f;
                    float lightness = 1f;
                    // Scales R, G and B by 1 + value/15 and adds value*10 to each; for value 3 a
                    // channel of 100 becomes 100*1.2 + 30 = 150, with results clamped to 0..255.
                    float t = value * 10f;
                    lightness = lightness + (1f * value / 15);
                    cmData = new float[] 
                            { lightness, 0, 0, 0, t,
                            0, lightness, 0, 0, t,
                            0, 0, lightness, 0, t,
                            0, 0, 0, 1f, 0,
                            0, 0, 0, 0, 1f };
                    break;
                // 对比度
                case CONTROL_CONTRAST:
                    saturation = 1.0f;
                    
                    // Positive steps raise contrast twice as fast as negative ones lower it: value
                    // 3 gives 0.5, value -6 gives -0.5.
                    float contrast = value / 6f;
                    
                    if (value < 0) {
                        contrast = value / 12f;
                    }
                    
                    scale = 1 + contrast;
                    // The offset keeps mid-gray in place: for value 3, scale is 1.5 and trans is
                    // -63.75, and 127.5*1.5 - 63.75 = 127.5.
                    float trans = (-.5f * scale + .5f) * 255.f;

                    cmData = new float[] 
                            { scale, 0, 0, 0, trans,
                            0, scale, 0, 0, trans,
                            0, 0, scale, 0, trans,
                            0, 0, 0, 1f, 0,
                            0, 0, 0, 0, 1f };
                    
                    break;
                // 色温
                case CONTROL_TEMPERATURE:
                    saturation = 1.0f;
                    float red = 1;
                    float green = 1;
                    float blue = 1;
                    float alpha = 0;
                    float level = value;
                    // Levels -6 to 6 pick per-channel factors. Below zero blue stays at 1 while
                    // red and green shrink, above zero red stays at 1 while green and blue shrink,
                    // and -5 and -4 share one entry; any other level keeps the neutral 1, 1, 1 and
                    // 0.
                    switch ((int) level) {
                    case -6:
                        red = 0.7449f;
                        green = 0.7894f;
                        blue = 1f;
                        alpha = 15;
                        break;
                    case -5:
                    case -4:
                        red = 0.8289f;
                        green = 0.8527f;
                        blue = 1f;
                        alpha = 8;
                        break;
                    case -3:
                        red = 0.8986f;
                        green = 0.8925f;
                        blue = 1f;
                        alpha = 7;
                        break;
                    case -2:
                        red = 0.9526f;
                        green = 0.927f;
                        blue = 1f;
                        alpha = 5;
                        break;
                    case -1:
                        red = 0.9917f;
                        green = 0.9458f;
                        blue = 1f;
                        alpha = 2;
                        break;
                    case 0:
                        red = 1f;
                        green = 1f;
                        blue = 1f;
                        alpha = 0;
                        break;
                    case 1:
                        red = 1f;
                        green = 0.9513f;
                        blue = 0.9844f;
                        alpha = 2;
                        break;
                    case 2:
                        red = 1f;
                        green = 0.9276f;
                        blue = 0.9168f;
                        alpha = 7;
                        break;
                    case 3:
                        red = 1f;
                        green = 0.9107f;
                        blue = 0.8707f;
                        alpha = 10;
                        break;
                    case 4:
                        red = 1f;
                        green = 0.874f;
                        blue = 0.8179f;
                        alpha = 15;
                        break;
                    case 5:
                        red = 1f;
                        green = 0.8541f;
                        blue = 0.7277f;
                        alpha = 20;
                        break;
                    case 6:
                        red = 1f;
                        green = 0.833f;
                        blue = 0.6787f;
                        alpha = 25;
                        break;
                    }
                    
                    scale = 1 + level / 6f;
                    
                    // The table's alpha value sits in the offset column, so it is added to R, G
                    // and B, not to the alpha channel.
                    cmData = new float[] 
                            { red, 0, 0, 0, alpha,
                            0, green, 0, 0, alpha,
                            0, 0, blue, 0, alpha,
                            0, 0, 0, 1f, 0,
                            0, 0, 0, 0, 1f };
                    
                    break;
                // 饱和度
                case CONTROL_SATURATION:
                    // Saturation has no matrix of its own: cmData is the identity and the
                    // saturation field does the work inside doAdjustEffect; value 3 gives 1.5, and
                    // value -6 gives 0, which is grayscale.
                    cmData = identityMatrix;
                    saturation = 1 + value / 6f;
                    break;
                }
                
                // Each preview starts again from mutableBitmap, so moving the slider back and
                // forth never compounds earlier previews.
                Bitmap preview = doAdjustEffect(cmData);
                editImage.setImageBitmap(preview);

            }

            @Override
            public void onCanceled() {
                
                // Restores the panel and the last result; saturation goes back to 1 so later
                // effects use their own matrices.
                controlView.setVisibility(View.INVISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                saturation = 1.0f;
                
                editImage.setImageBitmap(mutableBitmap);
            }

            @Override
            public void onAccepted() {

                controlView.setVisibility(View.INVISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                
                // Applies the same matrix once more to mutableBitmap and makes the result the new
                // base, which also commits any filter previewed before the slider opened.
                bitmap = doAdjustEffect(cmData);
                
                mutableBitmap = bitmap;
                cmData = identityMatrix;
                
                // Thumbnails are rebuilt from the new base.
                refreshEffectThumbnails(bitmap);
            }
        });

        
        // Tab switcher: resets all three tab icons to unpressed, then marks the tapped one and
        // shows only its panel.
        View.OnClickListener typeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageView adjustImageView = (ImageView) PhotoEditActivity.this.findViewById(R.id.filterImage);
                adjustImageView.setImageResource(R.drawable.filter_icon);
                adjustImageView = (ImageView) PhotoEditActivity.this.findViewById(R.id.adjustImage);
                adjustImageView.setImageResource(R.drawable.adjust_icon);
                adjustImageView = (ImageView) PhotoEditActivity.this.findViewById(R.id.cropImage);
                adjustImageView.setImageResource(R.drawable.crop_icon);
                
                ImageView tempImageview;
                
                switch (v.getId()) {
                case R.id.filterButton:
                    tempImageview = (ImageView) PhotoEditActivity.this
                            .findViewById(R.id.filterImage);
                    tempImageview.setImageResource(R.drawable.filter_pressed_icon);

                    filterScrollView.setVisibility(View.VISIBLE);
                    adjustLayout.setVisibility(View.INVISIBLE);
                    cropLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.adjustButton:
                    tempImageview = (ImageView) PhotoEditActivity.this
                            .findViewById(R.id.adjustImage);
                    tempImageview.setImageResource(R.drawable.adjust_pressed_icon);

                    adjustLayout.setVisibility(View.VISIBLE);
                    filterScrollView.setVisibility(View.INVISIBLE);
                    cropLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.cropButton:
                    tempImageview = (ImageView) PhotoEditActivity.this
                            .findViewById(R.id.cropImage);
                    tempImageview.setImageResource(R.drawable.crop_pressed_icon);

                    cropLayout.setVisibility(View.VISIBLE);
                    adjustLayout.setVisibility(View.INVISIBLE);
                    filterScrollView.setVisibility(View.INVISIBLE);
                    break;
                }

            }
        };
        
        RelativeLayout filterBtn = (RelativeLayout) findViewById(R.id.filterButton);
        RelativeLayout adjustBtn = (RelativeLayout) findViewById(R.id.adjustButton);
        RelativeLayout cropBtn = (RelativeLayout) findViewById(R.id.cropButton);
        filterBtn.setOnClickListener(typeClickListener);
        adjustBtn.setOnClickListener(typeClickListener);
        cropBtn.setOnClickListener(typeClickListener);
        
    }

    /**
     * effect thumbnails.
     */
    public void refreshEffectThumbnails(Bitmap bitmap){
    	
    	// The longest thumbnail side is 50dp in pixels; where 50dp is 100px, a 4000x3000 photo
    	// gives 100x75 and a 3000x4000 one gives 75x100.
    	int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    	
    	int realWidth = bitmap.getWidth();
    	int realHeight = bitmap.getHeight();
    	
    	int height = width;

    	// keep the aspect ratio, the longer side gets 50dp
    	if(realHeight > realWidth){
    	    width = (int)((float)width*realWidth/realHeight);
    	}else{
    	    height = (int)((float)height*realHeight/realWidth);
    	}
    
    	
		// One scaled copy feeds all nine effects; each doEffect call copies its input before
		// drawing, so the effects do not change each other's source.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
    	ImageView effect0ImageView = (ImageView) findViewById(R.id.effect0Btn);
    	effect0ImageView.setImageBitmap(doEffect(identityMatrix, scaledBitmap));
    	ImageView effect1ImageView = (ImageView) findViewById(R.id.effect1Btn);
    	effect1ImageView.setImageBitmap(getEffect1Bitmap(scaledBitmap));
    	ImageView effect2ImageView = (ImageView) findViewById(R.id.effect2Btn);
    	effect2ImageView.setImageBitmap(getEffect2Bitmap(scaledBitmap));
    	ImageView effect3ImageView = (ImageView) findViewById(R.id.effect3Btn);
    	effect3ImageView.setImageBitmap(getEffect3Bitmap(scaledBitmap));
    	ImageView effect4ImageView = (ImageView) findViewById(R.id.effect4Btn);
    	effect4ImageView.setImageBitmap(getEffect4Bitmap(scaledBitmap));
    	ImageView effect5ImageView = (ImageView) findViewById(R.id.effect5Btn);
    	effect5ImageView.setImageBitmap(getEffect5Bitmap(scaledBitmap));
    	ImageView effect6ImageView = (ImageView) findViewById(R.id.effect6Btn);
    	effect6ImageView.setImageBitmap(getEffect6Bitmap(scaledBitmap));
    	ImageView effect7ImageView = (ImageView) findViewById(R.id.effect7Btn);
    	effect7ImageView.setImageBitmap(getEffect7Bitmap(scaledBitmap));
    	ImageView effect8ImageView = (ImageView) findViewById(R.id.effect8Btn);
    	effect8ImageView.setImageBitmap(getEffect8Bitmap(scaledBitmap));
    	
    	// Each doEffect call above stored its thumbnail in mutableBitmap, so the full-size image
    	// is put back here.
    	mutableBitmap = bitmap;
    }
    
    /**
     * Darkens with b, then brightens with a, and each pass clamps to 0..255 in an 8-bit bitmap: a
     * channel of 200 becomes 80 and then 188, and one of 50 becomes 0 and then 60. saturation is
     * set to 1 so doEffect uses these matrices.
     */
    public Bitmap getEffect1Bitmap(Bitmap bitmap){
    	cmData = new float[]
				{0.488743f,  0.306127f,  0.196893f,  0, 0,
   				0.488743f,  0.306127f,  0.196893f,  0, 0,
                0.488743f,  0.306127f,  0.196893f,  0, 0,
                0,          0,          0,          1, 0,
                0,          0,          0,          0, 1};
    	
    	saturation =1.0f;
            
       float[] a = new float[] 
                { 1.6f, 0, 0, 0, 60f,
                  0, 1.6f, 0, 0, 60f,
                  0, 0, 1.6f, 0, 60f,
                  0, 0, 0, 1f, 0,
                  0, 0, 0, 0, 1f };
                       
      float[] b = new float[] 
                      { .7f, 0, 0, 0, -60f,
                        0, .7f, 0, 0, -60f,
                        0, 0, .7f, 0, -60f,
                        0, 0, 0, 1f, 0,
                        0, 0, 0, 0, 1f };
        
    	return doEffect(a, doEffect(b,bitmap));
    }
    
    /**
     * Runs the same b and a passes as getEffect1Bitmap, then c, which gives every output channel
     * the same weighted sum of R, G and B, so the result is gray.
     */
    public Bitmap getEffect2Bitmap(Bitmap bitmap){
        cmData = new float[]
                {0,  0,  1f,  0, 0,
                0,  1f,  0,  0, 0,
                1f,  0,  0,  0, 0,
                0,          0,          0,          1, 0,
                0,          0,          0,          0, 1};
            
            
       float[] a = new float[] 
                { 1.6f, 0, 0, 0, 60f,
                  0, 1.6f, 0, 0, 60f,
                  0, 0, 1.6f, 0, 60f,
                  0, 0, 0, 1f, 0,
                  0, 0, 0, 0, 1f };
                       
      float[] b = new float[] 
                      { .7f, 0, 0, 0, -60f,
                        0, .7f, 0, 0, -60f,
                        0, 0, .7f, 0, -60f,
                        0, 0, 0, 1f, 0,
                        0, 0, 0, 0, 1f };
       
       float[] c = new float[]
               {0.488743f,  0.306127f,  0.196893f,  0, 0,
                0.488743f,  0.306127f,  0.196893f,  0, 0,
                0.488743f,  0.306127f,  0.196893f,  0, 0,
                0,          0,          0,          1, 0,
                0,          0,          0,          0, 1};
        
        return doEffect(c,doEffect(a, doEffect(b,bitmap)));
    }
    
    
    /**
     * Single pass in which each output channel is a different weighted mix of the input R, G and
     * B.
     */
    public Bitmap getEffect3Bitmap(Bitmap bitmap){

    	float[] matrix = new float[]
    			{ .3930f, .7690f, .1890f,0f, 0f,
                .3490f, .6860f, .1680f,0f, 0f,
                .2720f, .5340f, .1310f,0f, 0f,
                0,          0,          0,          1, 0,
                0,          0,          0,          0, 1};
          
    	
    	cmData = matrix;
    	
    	return doEffect(cmData, bitmap);
    }
    
    /**
     * Fixed channel mix with negative weights; results outside 0..255 are clamped by the 8-bit
     * output.
     */
    public Bitmap getEffect4Bitmap(Bitmap bitmap){
    	

    	cmData = new float[]
				{ 3.3253646f, -2.646859f, .444146f, 0, 0,
   				2.152122f,	-1.563325f,	.637971f, 0, 0,
   	            .6630232f,	-.737918f, 	1.264687f, 0, 0,
   	            0, 0, 0, 1, 0,
                0,          0,          0,          0, 1};
    	
    	
      
    	return doEffect(cmData, bitmap);
    }
    
    /**
     * Fixed channel mix; only blue gets an offset, and offsets are in 0..255 units.
     */
    public Bitmap getEffect5Bitmap(Bitmap bitmap){
    	float[] matrix = new float[]
    			{ 1.449f, -.1250f, -.2600f, 0, 0,
    				-.0830f, 1.2230f,	.0960f, 0, 0,
    				-.2010f, .5170f, 1.1990f, 0, -.1250f,
    				0, 0, 0, 1, 0,
    				0,          0,          0,          0, 1};
    	cmData = matrix;
    	return doEffect(cmData, bitmap);
    }
    
    /**
     * Each channel is boosted by its own weight and reduced by the other two, plus a small offset
     * in 0..255 units.
     */
    public Bitmap getEffect6Bitmap(Bitmap bitmap){
    	

    	float[] matrix = new float[]
    			{ 1.438f,		-.1220f,		-.0160f, 0, -.0300f,
    				-.0620f,		1.3780f,		-.0160f, 0,  .0500f,
    				-.0620f,		-.1220f,		1.4830f, 0, -.0200f,
    				0,          0,          0,          1, 0,
                    0,          0,          0,          0, 1};
    	
    	cmData = matrix;
    	
    	return doEffect(cmData, bitmap);
    		
    }
    
    /**
     * ColorMatrix is 4x5 and reads the first four rows, which multiply blue by 1.5 and leave red,
     * green and alpha unchanged.
     */
    public Bitmap getEffect7Bitmap(Bitmap bitmap){
    	float[] matrix = new float[]
    			{ 1, 0, 0, 0, 0,
                  0, 1, 0, 0, 0,
    			  0, 0, 1.5f, 0, 0,
    			  0, 0, 0,    1, 0,
    			  0.2f, 0.2f, 0.2f, 0, 1};
    	
    	cmData = matrix;
    	return doEffect(cmData, bitmap);
    }
    
    /**
     * Inverts color: each channel becomes 255 minus itself, so 30 becomes 225, and alpha is kept.
     */
    public Bitmap getEffect8Bitmap(Bitmap bitmap){
    	
    	float[] matrix = new float[]
    			{ -1, 0, 0, 0, 255,
                  0, -1, 0, 0, 255,
    			  0, 0, -1, 0, 255,
    			  0, 0,  0, 1, 0,
    			  0, 0,  0,    0, 1};
    	
    	cmData = matrix;
    	return doEffect(cmData, bitmap);
    }
    
    
    /**
     * Copies the input to a mutable ARGB_8888 bitmap and draws that copy onto itself through the
     * filter, leaving the input untouched. A saturation other than 1 replaces the whole matrix m
     * through setSaturation. The result is also stored in the mutableBitmap field, which the local
     * of the same name shadows.
     */
    public Bitmap doEffect(float[] m, Bitmap bitmap){
    	Paint paint = new Paint();
		Bitmap  mutableBitmap =  bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
    	Canvas canvasResult = new Canvas(mutableBitmap);
		
		ColorMatrix cm = new ColorMatrix(m);
		if (saturation != 1.0f) {
			cm.setSaturation(saturation);
		}
		
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		canvasResult.drawBitmap(mutableBitmap, 0, 0, paint);
		this.mutableBitmap = mutableBitmap;
    	return mutableBitmap;
    }
    
    
    /**
     * Like doEffect, but it always starts from the mutableBitmap field and does not store its
     * output, so previews leave the last result intact until onAccepted assigns it.
     */
    public Bitmap doAdjustEffect(float[] m){
    	Paint paint = new Paint();
		Bitmap	srcBitmap = mutableBitmap;
		Bitmap  mutableBitmap =  srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
    	Canvas canvasResult = new Canvas(mutableBitmap);
		
		ColorMatrix cm = new ColorMatrix(m);
		if (saturation != 1.0f) {
			cm.setSaturation(saturation);
		}
		
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		canvasResult.drawBitmap(mutableBitmap, 0, 0, paint);
    	return mutableBitmap;
    }


	@Override
	public void onClick(View v) {
		// A control opens at 0, so its OK before any drag must bake in nothing; every other button
		// sets cmData itself or does not read it.
		cmData = identityMatrix;
		switch (v.getId()) {
		case R.id.btnCancel:
		    if (interstitial.isLoaded()) {
		        interstitial.show();
		    }
            // Cancel reports no data; the caller receives only the result code.
            setResult(PhotoActivity.PHOTO_EDIT_IMAGE_CANCEL_RESULT_CODE, null);
			finish();
		    
			break;
		case R.id.btnSaveEffect:
			File photoFile;
			// The name is photo plus the current time to the second; the file goes to the public
			// Pictures directory at JPEG quality 97.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
			Date resultdate = new Date(System.currentTimeMillis());
			String photoDate = sdf.format(resultdate);
	        File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String photoName = "photo"+photoDate+".JPG";
            photoFile = new File(photoDirectory, photoName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(photoFile);
                        // write the bytes to the file
            	mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 97, fos);
            } catch (FileNotFoundException e) {
                // Nothing was written, so no result is set and the editor stays open.
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            
            
            /////////////save thumbnail
            File thumbnail;
            
            // The thumbnail goes to a hidden subdirectory of the same Pictures directory, with the
            // same timestamp behind a leading dot.
            String thumbnailPath = photoDirectory.getAbsoluteFile()+ "/.FrontFlashThumbnais/.photo"+photoDate+".JPG";
            thumbnail = new File(thumbnailPath);
            Log.i("tags", thumbnail.getAbsolutePath());
            FileOutputStream out = null;
            
            // The long side is the thumbnails_size dimension divided by 1.2, and the short side
            // scales it by the screen's width/height ratio, not the photo's: with 120px on a
            // 1080x1920 screen a portrait photo gives 67x120 (120*1080/1920 truncated) and a
            // landscape one gives 120x67.
            int thumbnailSize = (int) (getResources().getDimension(R.dimen.thumbnails_size)/1.2f);
            
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            
            
            Log.i("tags","mutable size   "+mutableBitmap.getWidth()+"  x  "+ mutableBitmap.getHeight());
            
            // check image is vertical or horizontal.
            int scaledWidth;
            int scaledHeight;
            if(mutableBitmap.getWidth() < mutableBitmap.getHeight()){
                scaledWidth = thumbnailSize*screenWidth/screenHeight;
                scaledHeight = thumbnailSize;
            }else{
                scaledWidth = thumbnailSize;
                scaledHeight = thumbnailSize*screenWidth/screenHeight;
            }
            
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(mutableBitmap, scaledWidth, scaledHeight, false);
            
            // Failures while writing the thumbnail are swallowed, and the result still carries
            // both paths.
            try {
                out = new FileOutputStream(thumbnail);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } catch (Exception e) {
        
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            
            Intent intent = new Intent();
            intent.putExtra(PhotoActivity.NEW_EDITED_PHOTO_ABSALUTE_PATH, photoFile.getAbsolutePath());
            intent.putExtra(PhotoActivity.NEW_EDITED_PHOTO_THUMBNAIL_ABSALUTE_PATH, thumbnail.getAbsolutePath());
            
			// The result is set before finish, so the caller receives both paths with the saved
			// code.
			setResult(PhotoActivity.PHOTO_EDIT_IMAGE_SAVED_RESULT_CODE, intent);
			
			if (interstitial.isLoaded()) {
	            interstitial.show();
	        }
			finish();
			break;
		case R.id.rotateBtn:
		    // Rotates the latest result 90 degrees and makes it the new base, which also commits
		    // any previewed filter; the thumbnails follow the new orientation.
		    Matrix matrix = new Matrix();
		    matrix.postRotate(90);
		    mutableBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0,  mutableBitmap.getWidth(), mutableBitmap.getHeight(), matrix, false);
		    bitmap = mutableBitmap;
		    editImage.setImageBitmap(mutableBitmap);
		    refreshEffectThumbnails(bitmap);
		    break;
		    
        case R.id.mirrorBtn:
            Matrix mtx = new Matrix();
            // A negative x scale mirrors left to right; as with rotate, the result becomes the new
            // base.
            mtx.preScale(-1.0f, 1.0f);
            mutableBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight(), mtx, false);
            bitmap = mutableBitmap;
            editImage.setImageBitmap(mutableBitmap);
            refreshEffectThumbnails(bitmap);
            break;
		case R.id.brightnesControlBtn:
		    // Each control button hides the tool panel, shows the slider and records which
		    // adjustment onChanged should build.
		    typeLayout.setVisibility(View.INVISIBLE);
		    controlView.setVisibility(View.VISIBLE);
		    currentControlMode = CONTROL_BRIGHTNES;
		    
		    break;
		case R.id.contrastControlBtn:
		    typeLayout.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.VISIBLE);
            currentControlMode = CONTROL_CONTRAST;
            
		    break;
		case R.id.temperatureControlBtn:
		    typeLayout.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.VISIBLE);
            currentControlMode = CONTROL_TEMPERATURE;
		    
		    break;
		case R.id.saturationControlBtn:
		    typeLayout.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.VISIBLE);
            currentControlMode = CONTROL_SATURATION;
		    
		    break;
		// Filter buttons always start from bitmap, so picking another filter replaces the previous
		// preview, and doEffect leaves the result in mutableBitmap; effect 0 uses the identity
		// matrix.
		case R.id.effect0Btn:
			editImage.setImageBitmap(doEffect(identityMatrix, bitmap));
			break;
		case R.id.effect1Btn:
			editImage.setImageBitmap(getEffect1Bitmap(bitmap));
			break;
		case R.id.effect2Btn:
			editImage.setImageBitmap(getEffect2Bitmap(bitmap));
			break;
		case R.id.effect3Btn:
			editImage.setImageBitmap(getEffect3Bitmap(bitmap));
			break;
		case R.id.effect4Btn:
			editImage.setImageBitmap(getEffect4Bitmap(bitmap));
			break;
		case R.id.effect5Btn:
			editImage.setImageBitmap(getEffect5Bitmap(bitmap));
			break;
		case R.id.effect6Btn:
			editImage.setImageBitmap(getEffect6Bitmap(bitmap));
			break;
		case R.id.effect7Btn:
			editImage.setImageBitmap(getEffect7Bitmap(bitmap));
			break;
		case R.id.effect8Btn:
			editImage.setImageBitmap(getEffect8Bitmap(bitmap));
			break;
		}
	}
	
	/**
	 * The back key does nothing here, so the editor closes only through Cancel or Save.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	
	/**
	 * 矩阵乘法
	 */
	public float[] matrixMul(float[] mA, float[] mB) {
		// Row-major 5x5 product: entry i sits in row i/5 and column i - (i/5)*5 and collects the
		// sum over j of mA[row][j] * mB[j][column], so i = 7 is row 1, column 2. Both inputs need
		// 25 values.
		float[] a = new float[] 
                {0, 0, 0, 0, 0,
                 0, 0, 0, 0, 0,
                 0, 0, 0, 0, 0,
                 0, 0, 0, 0, 0,
                 0, 0, 0, 0, 0};
		
		for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 5; j++) {
                a[i] += mA[(i / 5) * 5 + j]
                        * mB[j * 5 + (i - (i / 5) * 5)];
            }
        }
		
		return a;
	}
}
