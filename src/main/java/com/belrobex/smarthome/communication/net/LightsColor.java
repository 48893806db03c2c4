/*
 * Builds a LIGHTS_COLOR payload of one RGB colour followed by target addresses and their count.
 */
package com.belrobex.smarthome.communication.net;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LightsColor extends IPPackage {

	public LightsColor() {
		command_id_ = Constant.LIGHTS_COLOR;
	}
	
	public class Parameters {
		public byte R;
		public byte G;
		public byte B;
		public List<byte[]> AddrList = new ArrayList<byte[]>();
		
		/**
		 * Layout is R, G, B, every address's bytes, then the count byte; it also sets the outer
		 * packet's list_length_.
		 */
		public List<Byte> toBytes() {
			List<Byte> data = new ArrayList<Byte>();
			data.add(R);
			data.add(G);
			data.add(B);
			for (byte[] bytes : AddrList) {
				for (byte byteAddr : bytes) {
					data.add(byteAddr);
				}
			}
			data.add((byte)AddrList.size());
			list_length_ = (short)AddrList.size();
			return data;
		}
		
		public void setColor(int color) {
			R = (byte) (color >> 16 & 0xff);
			G = (byte) (color >> 8 & 0xff);
			B = (byte) (color >> 0 & 0xff);
			
			R = (byte) Color.red(color);
			G = (byte) Color.green(color);
			B = (byte) Color.blue(color);
			
			// Since && binds tighter than ||, this reads (R full and B below 127) or G below 127.
			if ((R & 0xff) == 255 && (B & 0xff) < 127 || (G & 0xff) < 127) {
				G = compensateColor(G);
				B = compensateColor(B);
			}
		}
		
		private byte compensateColor(byte val) {
			// Values below 127 drop by 40%, so 100 becomes 60; higher values drop by 40% of their
			// distance to 255, so 200 becomes 178.
			if ((val & 0xff) < 127) {
				return (byte)(val - (val * 4 / 10));
			} else {
				return (byte)(val - ((255 - (val & 0xff)) * 4 / 10));
			}
		}
	};
}
