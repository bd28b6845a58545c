// Stand-in for CameraX camera-core (unserved), pre-1.0 API: ImageCapture's flash modes and save callback.
package androidx.camera.core;

import java.io.File;

public class ImageCapture {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    public interface OnImageSavedCallback {
        void onImageSaved(File file);

        void onError(int imageCaptureError, String message, Throwable cause);
    }
}
