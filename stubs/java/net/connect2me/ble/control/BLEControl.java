// Stand-in for the unserved net.connect2me BLE SDK: BLEControl logs what it would send (tag C2MeTx) and connects at once.
package net.connect2me.ble.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.connect2me.ble.bean.BLEUuid;
import net.connect2me.ble.control.listener.BLEConnListener;

public class BLEControl {
    private static final BLEControl INSTANCE = new BLEControl();

    private BLEConnListener mListener;

    public static BLEControl get() {
        return INSTANCE;
    }

    public void sendData(BLEUuid bleUuid) {
        Log.d("C2MeTx", "sendData " + bleUuid);
    }

    public void setBleConnectListener(BLEConnListener listener) {
        mListener = listener;
    }

    /**
     * Reports success to the listener set at that time, posted to the main thread.
     */
    public void connectDevice(Context context, final String address) {
        Log.d("C2MeTx", "connectDevice " + address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onConnSuccess(address);
                }
            }
        });
    }
}
