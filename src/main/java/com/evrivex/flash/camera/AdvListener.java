/*
 * Callback pair through which the ad check reports either the loaded title, image URL and package,
 * or failure.
 */
package com.evrivex.flash.camera;

public interface AdvListener {
	public void onAdvLoaded(String advtitle,String advImage,String advPackage);
	public void onAdvFailed();
}
