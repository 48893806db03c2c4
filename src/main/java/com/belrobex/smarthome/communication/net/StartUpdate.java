/*
 * Builds START_UPDATE packets. One constructor puts a version number in the payload; the other
 * starts with an empty payload that a caller or a parsed reply fills.
 */
package com.belrobex.smarthome.communication.net;

import com.belrobex.smarthome.utils.Convert;

import java.util.ArrayList;
import java.util.List;

public class StartUpdate extends IPPackage{
	public StartUpdate(short newVersion){
		command_id_ = Constant.START_UPDATE;
		list_length_ = 0;
		byte[] version = Convert.toBytes(newVersion);
		for(byte b : version){
			data_.add(b);
		}
	}
	
	public StartUpdate(){
		command_id_ = Constant.START_UPDATE;
		list_length_ = 0;	
	}

	/**
	 * Needs at least four payload bytes, or List.get throws. It returns them as eight lowercase
	 * hex digits.
	 */
	public String getCurrentPage(){

		byte[] page=new byte[]{data_.get(0),data_.get(1),data_.get(2),data_.get(3)};
			return toHexString(page);
	}

	/**
	 * Pads each byte to two digits, so {0x0A, 0xFF} gives "0aff".
	 */
	public String toHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		
		for (byte i : b) {
			String stmp = Integer.toHexString(i & 0XFF);
			if(stmp.length() == 1){
				sb.append("0"+stmp);
			}else{
				sb.append(stmp);
			}
		}
		return sb.toString();
	}
	
	public class Parameter {
		public byte Flag = Flags.UPDATE;
		
		/**
		 * The payload is the single flag byte.
		 */
		public List<Byte> toBytes() {
			List<Byte> data = new ArrayList<Byte>();
			data.add(Flag);
			return data;
		}
		
		public class Flags {
			public static final byte UPDATE = 0;
			public static final byte PROGRESS = 1;
		}
	}
}
