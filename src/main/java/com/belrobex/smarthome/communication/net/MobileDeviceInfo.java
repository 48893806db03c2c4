/*
 * Sends a fixed four-byte MOBILE_DEVICE_INFO payload whose third byte is the app language.
 */
package com.belrobex.smarthome.communication.net;

import com.belrobex.smarthome.Global;

public class MobileDeviceInfo extends IPPackage {
	public MobileDeviceInfo() {
		command_id_ = Constant.MOBILE_DEVICE_INFO;
		data_.add((byte)2);
		data_.add((byte)0x40);
		data_.add(Global.getInstance().getLanguage());
		data_.add((byte)0);
	}
}
