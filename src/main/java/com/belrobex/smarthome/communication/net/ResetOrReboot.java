/*
 * Builds a RESET_OR_REBOOT payload of one operation code and a two-byte address.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class ResetOrReboot extends IPPackage {
	public ResetOrReboot() {
		command_id_ = Constant.RESET_OR_REBOOT;
	}
	
	public class Parameter {
		public byte OP;
		byte[] Addr = new byte[2];
		
		/**
		 * Copies into the fixed two-byte array. Shorter input leaves the remaining bytes zero, and
		 * longer input throws ArrayIndexOutOfBoundsException.
		 */
		public void setAddr(byte[] addr) {
			for (int i = 0; i < addr.length; ++i) {
				Addr[i] = addr[i];
			}
		}
		
		/**
		 * Always three bytes; list_length_ is left unchanged.
		 */
		public List<Byte> toBytes() {
			List<Byte> data = new ArrayList<Byte>();
			data.add(OP);
			for (byte b : Addr) {
				data.add(b);
			}
			return data;
		}
		
		public class OpCode {
			public static final byte REBOOT_GATEWAY = 0x01;
			public static final byte RESET_GATEWAY = 0x02;
			public static final byte RESET_DEVICE = 0x03;
		}
	};
}
