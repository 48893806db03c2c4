/*
 * Decodes a device notification payload at fixed offsets: address at 0–1, type at 2, sensor value
 * at 3–4, alarm type at 5 and MAC at 6–13. A complete notification therefore carries 14 bytes.
 */
package com.belrobex.smarthome.communication.net;

public class DeviceNotify extends IPPackage {
	public DeviceNotify() {
		command_id_ = Constant.DEVICE_NOTIFY;
	}

	public byte[] getShortAddr() {
		byte[] addr = new byte[2];
		addr[0] = data_.get(0);
		addr[1] = data_.get(1);
		return addr;
	}

	public byte getDeviceType() {
		return data_.get(2);
	}

	public byte[] getSensorValue() {
		byte[] value = new byte[2];
		value[0] = data_.get(3);
		value[1] = data_.get(4);
		return value;
	}

	public byte getAlarmType() {
		return data_.get(5);
	}

	public byte[] getMac() {
		byte[] mac = new byte[8];
		for (int i = 6; i < 14; i++)
			mac[i - 6] = data_.get(i);
		return mac;
	}

	/**
	 * Codes compared against the byte returned by getAlarmType.
	 */
	public class AlertType {
		public final static byte WARMING = 0x1;
		public final static byte INFORMATION = 0x2;
		public final static byte ERROR = 0x3;
		public final static byte ALERT = 0x4;
		public final static byte GENERAL_ALERT = 0x5;
		public final static byte UPDATE = 0x6;
	}
}
