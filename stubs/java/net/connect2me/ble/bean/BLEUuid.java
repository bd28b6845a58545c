// Stand-in for the unserved net.connect2me BLE SDK: BLEUuid, the target and data of one GATT write.
package net.connect2me.ble.bean;

import java.util.Arrays;
import java.util.UUID;

public class BLEUuid {
    private final UUID mService;
    private final UUID mCharacteristic;
    private String mAddress;
    private byte[] mData;

    private BLEUuid(UUID service, UUID characteristic) {
        mService = service;
        mCharacteristic = characteristic;
    }

    @Override
    public String toString() {
        return mAddress + " " + mService + " " + mCharacteristic + " " + Arrays.toString(mData);
    }

    public static class BLEUuidBuilder {
        private final BLEUuid mUuid;

        public BLEUuidBuilder(UUID service, UUID characteristic) {
            mUuid = new BLEUuid(service, characteristic);
        }

        public BLEUuidBuilder setAddress(String address) {
            mUuid.mAddress = address;
            return this;
        }

        public BLEUuidBuilder setDataBuffer(byte[] data) {
            mUuid.mData = data;
            return this;
        }

        public BLEUuid builder() {
            return mUuid;
        }
    }
}
