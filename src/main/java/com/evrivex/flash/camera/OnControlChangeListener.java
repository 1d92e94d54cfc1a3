/*
 * Callbacks for accepting, canceling, or changing a control by integer code.
 */
package com.evrivex.flash.camera;

public interface OnControlChangeListener {

	public void onAccepted();
	public void onCanceled();
	public void onChanged(int code);
}
