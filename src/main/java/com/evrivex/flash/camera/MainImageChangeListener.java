/*
 * Callback contract reporting a newly selected image index and a click.
 */
package com.evrivex.flash.camera;

public interface MainImageChangeListener{

	public void onImageChanged(int index);

	public void onClicked();
}
