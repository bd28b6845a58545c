// Stand-in for CameraX camera-camera2 (unserved): Camera2Config.
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

public class Camera2Config {

    public static CameraXConfig defaultConfig() {
        return new CameraXConfig();
    }
}
