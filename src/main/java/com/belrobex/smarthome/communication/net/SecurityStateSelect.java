/*
 * Builds a SECURITY_STATE_SELECT payload of a state byte, a count byte and per-sensor entries.
 * Each entry is an address followed by its on flag.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class SecurityStateSelect extends IPPackage {
	public SecurityStateSelect() {
		command_id_ = Constant.SECURITY_STATE_SELECT;
	}
	
	public class Parameter {
		public byte SenorState = State.ON;
		public List<byte[]> Addrs = new ArrayList<byte[]>();
		
		/**
		 * Each stored entry is the address bytes plus one flag byte, so a two-byte address yields
		 * three bytes.
		 */
		public void addAddr(byte[] addr, byte isOn) {
			byte[] bytes = new byte[addr.length + 1];
			int i = 0;
			for (; i < addr.length; ++i) {
				bytes[i] = addr[i];
			}
			bytes[i] = isOn;
			Addrs.add(bytes);
		}
		
		public List<Byte> toBytes() {
			List<Byte> data = new ArrayList<Byte>();
			data.add(SenorState);
			// The count is cast to a byte, so it only holds 0..255; 256 entries would send 0.
			data.add((byte)Addrs.size());
			for (byte[] bytes : Addrs) {
				for (byte b : bytes) {
					data.add(b);
				}
			}
			list_length_ = (short)Addrs.size();
			return data;
		}
		
		public class State {
			public static final byte OFF = 0x00;
			public static final byte ON = 0x01;
			public static final byte HOME = 0x02;
			public static final byte DISARM = 0x03;
			public static final byte AWAY = 0x01;
		}
	}
}
