/*
 * An ImageView that keeps the File given at construction; PhotoActivity passes the photo, which
 * getThumbnailFile returns.
 */
package com.evrivex.flash.camera;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public class ThumbnailImageView extends ImageView {
	private File file;
	private int id;
	public ThumbnailImageView(Context context,File file,int id) {
		super(context);
		this.file = file;
		this.id=id;
	}
	public File getThumbnailFile(){
		return file;
	}
}
