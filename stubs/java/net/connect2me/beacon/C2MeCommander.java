// Stand-in for the unserved net.connect2me BLE SDK: C2MeCommander logs each light command (tag C2MeTx) instead of advertising it.
package net.connect2me.beacon;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class C2MeCommander {

    public C2MeCommander(Context context) {
    }

    public void sendM2CommandToDevice(String deviceId, String rid, float rate, float[] values, int ramp) {
        log("sendM2CommandToDevice", deviceId, rid, rate, values, ramp);
    }

    public void sendM2CommandToScene(String groupId, String rid, float rate, float[] values, int ramp) {
        log("sendM2CommandToScene", groupId, rid, rate, values, ramp);
    }

    public void turnOnScene(String groupId, String rid, int ramp, float rate, int version) {
        log("turnOnScene", groupId, rid, ramp, rate, version);
    }

    public void turnOffScene(String groupId, int ramp, int version) {
        log("turnOffScene", groupId, ramp, version);
    }

    public void addDeviceToScene(String groupId, String deviceId, float[] values, int version) {
        log("addDeviceToScene", groupId, deviceId, values, version);
    }

    public void clearSceneFromDevice(String groupId, String deviceId, int version) {
        log("clearSceneFromDevice", groupId, deviceId, version);
    }

    public void clearAllScenesInDevice(String deviceId, int version) {
        log("clearAllScenesInDevice", deviceId, version);
    }

    public void resetDeviceWith(String deviceId, int version) {
        log("resetDeviceWith", deviceId, version);
    }

    public void reset(String deviceId, float[] values) {
        log("reset", deviceId, values);
    }

    public void checkState(String deviceId, int version) {
        log("checkState", deviceId, version);
    }

    /**
     * Advert service data (one byte per int) as space-separated hex bytes: {16, 255} gives "10 FF".
     */
    public String decodeDeviceData(int[] data) {
        StringBuilder hex = new StringBuilder();
        for (int value : data) {
            hex.append(String.format("%02X ", value & 0xFF));
        }
        return hex.toString().trim();
    }

    private static void log(String command, Object... args) {
        Log.d("C2MeTx", command + " " + Arrays.deepToString(args));
    }
}
