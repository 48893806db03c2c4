/*
 * Three argument-free hooks for checking light, switch and sensor status.
 */
package com.belrobex.smarthome.observers.interfaces;

public interface ICheckDeviceStatus {
	public void checkLightStatus();
	public void checkSwitchStatus();
	public void checkSensorStatus();
}
