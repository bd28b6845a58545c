/*
 * Wraps a Bluetooth device found by a scan together with its signal strength, ordering instances
 * by advertised name but judging equality by hardware address, so sorting and duplicate checks use
 * different keys.
 */
package net.melnero.leyard.planarhome.model;

import android.bluetooth.BluetoothDevice;

public class BleDevice implements Comparable<BleDevice> {
    private BluetoothDevice mBluetoothDevice;
    /**
     * Signal strength as given by the caller; it plays no part in ordering or equality.
     */
    private int mRssi;

    public BleDevice(BluetoothDevice bluetoothDevice, int rssi) {
        setBluetoothDevice(bluetoothDevice);
        setRssi(rssi);
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    /**
     * Orders devices alphabetically by their advertised name; a device that advertises no name
     * sorts as an empty name.
     */
    @Override
    public int compareTo(BleDevice another) {
        String name = getBluetoothDevice().getName(), anotherName = another.getBluetoothDevice().getName();
        return (name == null ? "" : name).compareTo(anotherName == null ? "" : anotherName);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BleDevice) {
            // Only addresses are compared, so the same device seen again with a different RSSI
            // counts as equal.
            return getBluetoothDevice().getAddress().equals(((BleDevice) o).getBluetoothDevice().getAddress());
        }
        return false;
    }
}
