/*
 * Plain data holder for one sensor device: an identifier, a name and two boolean flags, each read
 * and written through its own accessor pair with no checks.
 */
package com.belrobex.smarthome.model;

public class SensorDeviceModel {
    private String uuid;
    private String sensorName;
    /**
     * Both flags start true, so a model whose setters were never called reports true for each.
     */
    private boolean sensorControl = true;
    private boolean switchState = true;

    public boolean isSensorControl() {
        return sensorControl;
    }

    public void setSensorControl(boolean sensorControl) {
        this.sensorControl = sensorControl;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
