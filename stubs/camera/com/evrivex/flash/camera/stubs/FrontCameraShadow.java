// Stand-in for the device's camera: a Robolectric shadow of android.hardware.Camera, registered in
// robolectric.properties. As a device does, it hands takePicture's callbacks to the looper of the
// thread that opened the camera, and the JPEG callback gets the picture in front of the lens: the
// JPEG file named by the system property camera.frame, else stubs/camera/frame.jpg. Camera 1 is a
// front camera whose sensor is turned 270 degrees.
package com.evrivex.flash.camera.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class FrontCameraShadow extends ShadowCamera {

	@RealObject
	private Camera camera;
	private Looper openerLooper;

	@Implementation
	protected static Camera open(int cameraId) {
		Camera camera = ShadowCamera.open(cameraId);
		FrontCameraShadow shadow = Shadow.extract(camera);
		shadow.openerLooper = Looper.myLooper();
		return camera;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = 270;
		} else {
			ShadowCamera.getCameraInfo(cameraId, info);
		}
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		final byte[] frame;
		try {
			frame = Files.readAllBytes(Paths.get(System.getProperty("camera.frame", "stubs/camera/frame.jpg")));
		} catch (IOException e) {
			throw new RuntimeException("no frame in front of the lens", e);
		}
		stopPreview();
		Handler handler = new Handler(openerLooper);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (raw != null)
					raw.onPictureTaken(null, camera);
				if (jpeg != null)
					jpeg.onPictureTaken(frame, camera);
			}
		});
	}
}
