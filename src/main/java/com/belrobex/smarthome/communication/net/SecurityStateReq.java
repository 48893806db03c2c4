/*
 * Reads a SECURITY_STATE_REQ reply: data_[0] holds the overall state, followed by 11-byte sensor
 * records of short address, on flag and 8-byte mac.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class SecurityStateReq extends IPPackage {
	
	public SecurityStateReq() {
		command_id_ = Constant.SECURITY_STATE_REQ;
	}
	
	public byte getSecurityState() {
		return data_.get(0);
	}
	
	public List<Parameter> getSensorSecurityStateList() {
		List<Parameter> sensorDevices = new ArrayList<Parameter>();
		// A trailing partial record is dropped, so 23 payload bytes give two records.
		int count = (data_.size() - 1) / (2 + 1 + 8);
		int index = 0;
		for (int i = 0; i < count; ++i) {
			Parameter parameter = new Parameter();
			byte[] bytes = new byte[2];
			// Pre-increment from 0 makes the first read data_[1], which skips the state byte.
			bytes[0] = data_.get(++index);
			bytes[1] = data_.get(++index);
			parameter.shortAddr = bytes.clone();
			parameter.isOn = data_.get(++index) != 0 ? true : false;
			bytes = new byte[8];
			for (int j = 0; j < 8; ++j) {
				bytes[j] = data_.get(++index);
			}
			parameter.mac = bytes.clone();
			sensorDevices.add(parameter);
		}
		return sensorDevices;
	}
	
	public class Parameter {
		public byte[] shortAddr;
		public boolean isOn;
		public byte[] mac;
	}
}
