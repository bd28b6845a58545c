// Stand-in for CameraX camera-view (unserved), pre-1.0 API: a CameraView with no camera; pictures are plain grey.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class CameraView extends View {
    private int mFlash = ImageCapture.FLASH_MODE_OFF;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        // No camera to open or close.
    }

    public void setPinchToZoomEnabled(boolean enabled) {
        // Nothing to zoom.
    }

    public void toggleCamera() {
        // No lens to switch.
    }

    public void setFlash(int flashMode) {
        mFlash = flashMode;
    }

    public int getFlash() {
        return mFlash;
    }

    /**
     * Writes a 640x480 grey JPEG to file, then reports through the executor.
     */
    public void takePicture(final File file, Executor executor, final ImageCapture.OnImageSavedCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    // 1: the file could not be written.
                    callback.onError(1, e.getMessage(), e);
                    return;
                }
                callback.onImageSaved(file);
            }
        });
    }
}
