/*
 * Requests and decodes the gateway's current version. The short-argument constructor sets the
 * command id and writes the reserve value as the payload. The reply's first two bytes are read
 * either as one short or as two separate numbers.
 */
package com.belrobex.smarthome.communication.net;

import com.belrobex.smarthome.utils.Convert;

import java.util.ArrayList;
import java.util.List;

public class GetGwCurrentVersion  extends IPPackage{
	public GetGwCurrentVersion() {
	}

	public GetGwCurrentVersion(short reserve) {
		command_id_ = Constant.GET_GW_CURRENT_VERSION;
		list_length_=0;
		
		byte[] bs=Convert.toBytes(reserve);
		for(byte b : bs)
			data_.add(b);
		
	}
	
	public short getVersion(){
		return Convert.toShort( new byte[]{ data_.get(0), data_.get(1)}, 0);
	}
	
	/**
	 * Each byte is converted on its own, giving a two-element list of strings.
	 */
	public List getVersion(boolean flag){
		
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(Convert.toShort(data_.get(0))));
		list.add(String.valueOf(Convert.toShort(data_.get(1))));
		return list;
	
	}
	
}
