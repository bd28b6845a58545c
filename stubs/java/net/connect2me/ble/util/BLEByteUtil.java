// Stand-in for the unserved net.connect2me BLE SDK: BLEByteUtil.
package net.connect2me.ble.util;

public class BLEByteUtil {

    /**
     * Parses hex digits: "A1" gives 161.
     */
    public static int stringToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
