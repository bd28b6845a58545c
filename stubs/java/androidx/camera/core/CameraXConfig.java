// Stand-in for CameraX camera-core (unserved): CameraXConfig and its Provider.
package androidx.camera.core;

public class CameraXConfig {

    public interface Provider {
        CameraXConfig getCameraXConfig();
    }
}
