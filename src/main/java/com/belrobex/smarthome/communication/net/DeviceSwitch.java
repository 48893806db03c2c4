/*
 * Builds a switch command for one or more devices: Parameter writes the on/off flag, then every
 * address in AddrList, then one device type byte.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class DeviceSwitch extends IPPackage {
	public DeviceSwitch() {
		command_id_ = Constant.DEVICE_SWITCH;
	}

	public class Parameter {
		public List<byte[]> AddrList = new ArrayList<>();
		public byte Flag=1;
		public byte DeviceType=0;
		
		public class Flags{
			public final static byte OFF=0;
			public final static byte ON=1;
		}
		
		public class DeviceTypes{
			public final static byte LIGHT=0;
			public final static byte SWITCH=0x10;
		}

		public List<Byte> toBytes() {
			List<Byte> bytes = new ArrayList<>();

			bytes.add(Flag);
			
			for(byte[] bt : AddrList)
				for(byte b : bt)
					bytes.add(b);
			
			bytes.add(DeviceType);
			
			// The list length is the address count, not the byte count: two two-byte addresses
			// give length 2 inside a six-byte block.
			list_length_=(short)AddrList.size();
			return bytes;
		}
	}
}
