/*
 * Parse "Device" class record that adds a device id, returned as the identifier by getId, plus
 * default value list and QR code fields to the shared Controllable fields.
 */
package net.melnero.leyard.planarhome.model.parse;

import com.parse.ParseClassName;

import java.util.List;

@ParseClassName("Device")
public class Device extends Controllable {
    public String getDeviceId() {
        return getString("deviceId");
    }

    public void setDeviceId(String deviceId) {
        this.put("deviceId", deviceId);
    }

    @Override
    public String getId() {
        return getDeviceId();
    }

    public List<Number> getDefaultValues() {
        return getList("defaultValues");
    }

    public void setDefaultValues(List<Number> defaultValues) {
        this.put("defaultValues", defaultValues);
    }

    public void setQrcode(String qrcode) {
        put("qrcode", qrcode);
    }
}
