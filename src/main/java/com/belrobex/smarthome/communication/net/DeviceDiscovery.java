/*
 * Decodes the device discovery reply into per-category lists. The payload holds list_length_
 * records, each of two address bytes, one type byte and eight MAC bytes. Each getter re-parses
 * every record and keeps only the types it wants, so lights, switches and all other types form
 * disjoint groups.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiscovery extends IPPackage {
	public DeviceDiscovery() {
		command_id_ = Constant.DEVICE_DISCOVERY;
	}

	public class DeviceType {
		public byte[] Addr = new byte[2];
		public byte Type;
		public byte[] Mac = new byte[8];
	}

	public class DeviceTypes {
		public final static byte LIGHT = 0x1;
		public final static byte SENSOR_TEMPERATURE = 0x7;
		public final static byte SENSOR_VIBRATION = 0x8;
		public final static byte SENSOR_WATER = 0x9;
		public final static byte SENSOR_SMOKE = 0xb;
		public final static byte SENSOR_PANIC_BUTTON = 0xa;
		public final static byte SENSOR_PIR = 0x4;
		public final static byte SENSOR_DOOR = 0x3;
		public final static byte SWITCH = 0x10;
		public final static byte SENSOR_IPCAMERA = 0x20;
		public final static byte BECON = 0xf;
	}

	public List<DeviceType> getLightList() {
		List<DeviceType> lst = new ArrayList<>();

		int pos = -1;
		// Records are 11 bytes, so record i starts at offset 11*i. Every record is read even when
		// it is filtered out, which keeps pos aligned for the next one.
		for (int i = 0; i < list_length_; i++) {
			DeviceType dt = new DeviceType();
			for (int j = 0; j < 2; j++)
				dt.Addr[j] = data_.get(++pos);

			dt.Type = data_.get(++pos);

			for (int j = 0; j < 8; j++)
				dt.Mac[j] = data_.get(++pos);

			if (dt.Type == DeviceTypes.LIGHT)
				lst.add(dt);
		}

		return lst;
	}

	public List<DeviceType> getSensorList() {
		List<DeviceType> lst = new ArrayList<>();

		int pos = -1;
		for (int i = 0; i < list_length_; i++) {
			DeviceType dt = new DeviceType();
			for (int j = 0; j < 2; j++)
				dt.Addr[j] = data_.get(++pos);

			dt.Type = data_.get(++pos);

			for (int j = 0; j < 8; j++)
				dt.Mac[j] = data_.get(++pos);

			// Anything that is neither a light nor a switch counts as a sensor, including unlisted
			// type codes.
			if (dt.Type != DeviceTypes.LIGHT && dt.Type != DeviceTypes.SWITCH)
				lst.add(dt);
		}

		return lst;
	}

	public List<DeviceType> getSwitchList() {
		List<DeviceType> lst = new ArrayList<>();

		int pos = -1;
		for (int i = 0; i < list_length_; i++) {
			DeviceType dt = new DeviceType();
			for (int j = 0; j < 2; j++)
				dt.Addr[j] = data_.get(++pos);

			dt.Type = data_.get(++pos);

			for (int j = 0; j < 8; j++)
				dt.Mac[j] = data_.get(++pos);

			if (dt.Type == DeviceTypes.SWITCH)
				lst.add(dt);
		}

		return lst;
	}
	
	/**
	 * Counts all records in the reply, not just those a single getter returns.
	 */
	public int getDeviceCount(){
		return list_length_;
	}
}
