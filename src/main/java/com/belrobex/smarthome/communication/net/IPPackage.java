/*
 * Frames and parses the gateway's binary IP packets: a start marker, command id, payload length
 * and list length, then the payload, a one-byte XOR check and an end marker. Subclasses set
 * command_id_ in their constructors and fill data_, often through an inner Parameter class whose
 * toBytes also sets list_length_. getData then serializes the frame. For received bytes,
 * setData(byte[]) fills the header fields and appends the payload to data_, which subclass getters
 * read back.
 */
package com.belrobex.smarthome.communication.net;

import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class IPPackage {
	
	protected short start_ = 0;
	protected short command_id_ = 0;
	/**
	 * Set only by setData(byte[]); getData writes data_.size() instead, so this field describes
	 * received packets only.
	 */
	protected short length_ = 0;
	/**
	 * Item count written to the header; subclass toBytes methods set it as a side effect, so they
	 * must run before getData.
	 */
	protected short list_length_ = 0;
	/**
	 * Payload bytes; every setter appends, so reusing an instance concatenates payloads.
	 */
	protected List<Byte> data_ = new ArrayList<Byte>();
	protected byte fcs_ = 0;
	protected short end_ = 0;
	
	public class Constant {
		public static final short CONCATENATED_PACKET = (short)0xE000;
		public static final short REQUEST = (short)0xFE00;
		public static final short RESPONSE = (short)0xFE01;
		public static final short END = (short)0xFF;
		public static final short DEVICE_SWITCH = 0; 
		public static final short DEVICE_DISCOVERY = 0x0001; 
		public static final short CHECK_DEVICE_STATUS = 0x0002;    
		public static final short LIGHTS_DIM = 0x0004;   
		public static final short LIGHTS_COLOR = 0x0005;
		public static final short DEVICE_NOTIFY = 0x000D;
		public static final short GATEWAY_CREDENTIAL_REQ = 0x0010;
		public static final short CID_REQ = 0x0011;
		public static final short USER_CREDENTIAL_GM = 0x0012;
		public static final short CHECK_USERNAME = 0x0014; 
		public static final short SECURITY_STATE_SELECT = 0x0013;
		public static final short RESET_OR_REBOOT = 0x0015;
		public static final short SECURITY_STATE_REQ = 0x0016;
		public static final short MOBILE_DEVICE_INFO = 0x0018;
		public static final short GET_GW_CURRENT_VERSION = 0x0019;
		public static final short START_UPDATE = 0x001B;
		public static final short ALARM_SOUND_SWITCH = 0x001d;

		public static final short DEVICE_TOKEN_SEND = (short)0x0204;
		public static final short GET_LAST_VERSION = (short)0x0205;
		public static final short DEL_TOKEN_MOBILEBIND = (short)0x209;
		
		public static final short USER_CREDENTIAL_MC = (short)0x203;
	}
	
	public short getCommandId() {
		return command_id_;
	}
	
	public byte[] getData() {
		// Payload plus eight header bytes, one check byte and two end bytes; an empty payload
		// gives 11 bytes.
		byte[] bytes = new byte[data_.size() + 8 + 1 + 2]; 
		int index = -1;
		for (byte b : Convert.toBytes(Constant.REQUEST)) {
			bytes[++index] = b;
		}
		for (byte b : Convert.toBytes(command_id_)) {
			bytes[++index] = b;
		}
		for (byte b : Convert.toBytes((short)data_.size())) {
			bytes[++index] = b;
		}
		for (byte b : Convert.toBytes(list_length_)) {
			bytes[++index] = b;
		}
		for (int i = 0; i < data_.size(); ++i) {
			bytes[++index] = data_.get(i);
		}
		// XOR from index 2 to the end of the payload covers the command id, both lengths and the
		// payload, but not the start marker.
		bytes[++index] = checkFCS(bytes, 2, data_.size() + 8);
		for (byte b : Convert.toBytes(Constant.END)) {
			bytes[++index] = b;
		}
		
		return bytes;
	}
	
	public void setData(List<Byte> data) {
		for (int i = 0; i < data.size(); ++i) {
			data_.add(data.get(i));
		}
	}
	
	public void appendData(byte[] data){
		for(int i=0;i<data.length;i++){
			data_.add(data[i]);
		}
	}
	
	public void setData(byte[] data) throws Exception {
		// Eight bytes is the smallest buffer that holds the four header shorts read below.
		if (data == null || data.length < 8) {
			throw new Exception("收到错误的IP包,长度错误");
		}
		int index = 0;
		// start_
		start_ = Convert.toShort(data, index);
		index += 2;
		// command_id_
		command_id_ = Convert.toShort(data, index);
		index += 2;
		// length_
		length_ = Convert.toShort(data, index);
		index += 2;
		list_length_ = Convert.toShort(data, index);
		
		// The length field is overridden for these two commands: DEVICE_NOTIFY payloads are fixed
		// at 14 bytes, and CHECK_DEVICE_STATUS holds list_length_ records of 19 bytes each, so a
		// list length of 3 gives 57.
		if (command_id_ == Constant.DEVICE_NOTIFY) {
			length_ = 14;
		}else if (command_id_ == Constant.CHECK_DEVICE_STATUS){
			int listBytes = list_length_ * (2 + 1 + 8 + 8);
			if (listBytes < 0 || listBytes > Short.MAX_VALUE) {
				throw new Exception("收到错误的IP包,长度错误");
			}
			length_ = (short) listBytes;
		}
		// Runs before data_ is touched; a payload length of 5 needs at least 16 bytes.
		if (length_ < 0 || 8 + length_ + 1 + 2 > data.length) {
			throw new Exception("收到错误的IP包,长度错误");
		}
		// data
		index += 2;
		for (int i = 0; i < length_; ++i) {
			data_.add(data[i + 8]);
		}
		
		// fcs
		index += length_;
		// The check byte sits at 8 + length_ and is stored as read, with the end marker in the two
		// bytes after it.
		fcs_ = data[index++];
		// end_
		end_ = Convert.toShort(data, index);
		index += 2;
		
		// Masking maps the signed short to 0..65535 before the compare. This check runs after
		// data_ and the header fields are filled, so a frame that fails it still leaves them
		// changed.
		if ((end_ & 0xffff) != Constant.END) {
			throw new Exception("收到错误的IP包,END错误");
		}
	}
	
	protected boolean checkFCS(byte[] bytes, byte fcs, int begin, int end) {
		byte check_fcs = 0;
		for (int i = begin; i < end; ++i) {
			byte b = (byte)(bytes[i] & 0xff);
			check_fcs ^= b;
		}
		return (check_fcs == fcs) ? true : false;
	}
	
	protected byte checkFCS(byte[] bytes, int begin, int end) {
		byte check_fcs = 0;
		for (int i = begin; i < end; ++i) {
			byte b = (byte)(bytes[i] & 0xff);
			check_fcs ^= b;
		}
		return check_fcs;
	}
	
	public short getListLength() {
		return list_length_;
	}
	
	public short getLength() {
		return length_;
	}
	
	public void setListLength(short length) {
		list_length_ = length;
	}
	
	public static boolean isCommonCmd(short cmd_id) {
		switch (cmd_id) {
			case Constant.GET_GW_CURRENT_VERSION:
			case Constant.RESET_OR_REBOOT:
			case Constant.START_UPDATE:
			case Constant.SECURITY_STATE_REQ:
			case Constant.LIGHTS_DIM:
			case Constant.LIGHTS_COLOR:
			case Constant.CHECK_DEVICE_STATUS:
			case Constant.DEVICE_SWITCH:
			case Constant.DEVICE_DISCOVERY:
			case Constant.SECURITY_STATE_SELECT:
			case Constant.DEVICE_NOTIFY:
								
				return true;
		}
		return false;
	}
	
	/**
	 * Logs the frame from getData as space-separated hex bytes and pads single digits, so 0x5
	 * prints as 0x05.
	 */
	public void dump() {
		String msg = "";
		for (byte b : getData()) {
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() < 2){
				msg += "0x0" + hex + " ";
			} else {
				msg += "0x" + hex + " ";
			}
		}
		LogHelper.d("IPPackage: " + msg);
	}
}
