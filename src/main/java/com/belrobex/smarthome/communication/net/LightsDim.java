/*
 * Builds a LIGHTS_DIM payload of one level byte, the target addresses and their count.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class LightsDim extends IPPackage {

	public LightsDim() {
		command_id_ = Constant.LIGHTS_DIM;
	}
	
	public class Parameter {
		public byte Level;
		public List<byte[]> AddrList = new ArrayList<byte[]>();
		
		/**
		 * Also sets the outer packet's list_length_ to the address count.
		 */
		public List<Byte> toBytes() {
			List<Byte> data = new ArrayList<Byte>();
			data.add(Level);
			for (byte[] bytes : AddrList) {
				for (byte byteAddr : bytes) {
					data.add(byteAddr);
				}
			}
			data.add((byte)AddrList.size());
			list_length_ = (short)AddrList.size();
			return data;
		}
	};
}
