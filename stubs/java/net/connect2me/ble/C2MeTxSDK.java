// Stand-in for the unserved net.connect2me BLE SDK: its process-wide entry point.
package net.connect2me.ble;

import android.app.Application;
import android.util.Log;

public class C2MeTxSDK {
    private static final C2MeTxSDK INSTANCE = new C2MeTxSDK();

    public static C2MeTxSDK get() {
        return INSTANCE;
    }

    public void init(Application application) {
        Log.d("C2MeTx", "init " + application.getPackageName());
    }
}
