// Stand-in for the unserved net.connect2me BLE SDK: the connection callbacks of BLEControl.
package net.connect2me.ble.control.listener;

public interface BLEConnListener {
    void onConnError(String address, int errorCode);

    void onConnSuccess(String address);

    void onAlreadyConnected(String address);
}
