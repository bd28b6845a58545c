// Stand-in for the unserved net.connect2me BLE SDK: BLEUtils, the devices' clock.
package net.connect2me.ble.util;

import java.util.Calendar;

public class BLEUtils {

    /**
     * Seconds since local midnight starting 2016-08-31, the devices' time origin.
     */
    public static int getTimeCount() {
        Calendar origin = Calendar.getInstance();
        origin.set(2016, Calendar.AUGUST, 31, 0, 0, 0);
        origin.set(Calendar.MILLISECOND, 0);
        return (int) ((System.currentTimeMillis() - origin.getTimeInMillis()) / 1000);
    }
}
