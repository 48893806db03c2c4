package com.belrobex.smarthome.model;

/**
 * One switch as the switch list shows it: device id (MAC as hex), name and on/off.
 */
public class SwitchDeviceModel {
    private String deviceId;
    private String deviceName;
    private boolean open;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

}
