/*
 * Asks for the latest version for a given CID and decodes the answer. Parameter sends the eight
 * CID bytes followed by two zero reserve bytes. The reply holds the version in bytes 0–1 and a
 * four-byte total page field in bytes 2–5, which is returned as hex text.
 */
package com.belrobex.smarthome.communication.net;

import com.belrobex.smarthome.utils.Convert;

import java.util.ArrayList;
import java.util.List;

public class GetLatestVersion extends IPPackage{
	
	public GetLatestVersion(){ 
		command_id_ = Constant.GET_LAST_VERSION;
	}
	
	public class Parameter{
	    byte[] cid_ = new byte[8];
	    byte[] reserve_ = new byte[2];
	    
	    /**
	     * A shorter CID leaves trailing zeros; one longer than eight bytes throws
	     * ArrayIndexOutOfBoundsException.
	     */
	    public void setCID(byte[] cid){
	    	for(int i=0;i<cid.length;i++)
	    		cid_[i]=cid[i];
	    }
	    
	    public List<Byte> toBytes(){
	    	List<Byte> lst=new ArrayList<>();
	    	
	    	for(byte b : cid_)
	    		lst.add(b);
	    	
	    	for(byte b : reserve_)
	    		lst.add(b);
	    	
	    	return lst;
	    }
	}
	

	public short getVersion(){
		return Convert.toShort( new byte[]{ data_.get(0), data_.get(1)}, 0);
	}
	
	public List getVersion(boolean flag){
		
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(Convert.toShort(data_.get(0))));
		list.add(String.valueOf(Convert.toShort(data_.get(1))));
		return list;
	
	}

	/**
	 * The four bytes become eight hex digits, kept in payload order.
	 */
	public String getTotalPage() {
		byte[] bytes = new byte[4];
		bytes[0] = data_.get(2);
		bytes[1] = data_.get(3);
		bytes[2] = data_.get(4);
		bytes[3] = data_.get(5);
		return toHexString(bytes);
	}
	
	public String toHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking keeps negative bytes positive, and single digits get a leading zero, so 0x0A
			// becomes 0a and 0xFF becomes ff.
			String stmp = Integer.toHexString(b[i] & 0XFF);
			if (stmp.length() == 1) {
				sb.append("0" + stmp);
			} else {
				sb.append(stmp);
			}
		}
		return sb.toString();
	}
}
