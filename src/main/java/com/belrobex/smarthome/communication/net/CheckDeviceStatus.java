/*
 * Sends a device status query and decodes its reply. A Parameter collects three-byte entries (type
 * byte, then the address bytes), and toBytes concatenates them while setting the outer list length
 * to the entry count. getDeviceStatus walks the received payload as list_length_ fixed records and
 * fills one DeviceStatus holder per record.
 */
package com.belrobex.smarthome.communication.net;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class CheckDeviceStatus extends IPPackage {
	public CheckDeviceStatus() {
		command_id_ = Constant.CHECK_DEVICE_STATUS;
	}

	
	public class Parameter{
	    List<byte[]> deviceInfoList = new ArrayList<byte[]>();
	    
	    /**
	     * The array is always three bytes, so addr may hold at most two bytes. A shorter address
	     * leaves trailing zeros, and a longer one throws ArrayIndexOutOfBoundsException.
	     */
	    public void add(byte deviceType, byte[] addr){
	    	byte[] data=new byte[3];
	    	int pos=-1;
	    	data[++pos]=deviceType;
	    	for(int i=0; i<addr.length; i++)
	    		data[++pos]=addr[i];
	    	deviceInfoList.add(data);
	    }
	    
	    public List<Byte> toBytes() {
	        List<Byte> bytes = new ArrayList<>();
	        
	        for(byte[] b : deviceInfoList)
	        	for(byte c : b)
	        		bytes.add(c);
	           
	        // The count is entries, not bytes: two devices give list length 2 and six parameter
	        // bytes.
	        list_length_ = (short) deviceInfoList.size();
	        return bytes;
	    }
	}
	
	public class DeviceStatus{
		byte[] addr_= new byte[2];
		byte comFlag_;
		byte deviceType_;
		byte[] sensorStatus_= new byte[2];
		byte r_, g_, b_;
		byte dim_;
		byte onoff_;
		byte[] mac_= new byte[8];
		
		public void setAddr(byte[] addr){
			for(int i=0; i<addr.length; i++)
				addr_[i]=addr[i];
		}
		
		public byte[] getAddr(){
			return addr_;
		}
		
		public void setFlag(byte flag){
			comFlag_=flag;
		}
		
		public boolean isCommunicate(){
			return comFlag_==1;
		}
		
		public void setType(byte type){
			deviceType_=type;
		}
		
		public byte getType(){
			return deviceType_;
		}
		
		public void setSensorStatus(byte[] status){
			for(int i=0; i<status.length; i++)
				sensorStatus_[i]=status[i];
		}
		
		public byte[] getSensorStatus(){
			return sensorStatus_;
		}
		
		public void setColor(byte r, byte g, byte b){
			r_=r;
			g_=g;
			b_=b;
		}
		
		public int getColor(){
			// Masking with 0xFF turns the signed bytes back into 0..255 channel values; alpha is
			// fixed at 0.
			return Color.argb(0, r_&0xFF, g_&0xFF, b_&0xFF);
		}
		
		public void setDim(byte dim){
			dim_=dim;
		}
		
		public byte getDim(){
			return dim_;
		}
		
		public void setOnOff(byte onoff){
			onoff_=onoff;
		}
		
		public byte getOnOff(){
			return onoff_;
		}
		
		public boolean getOnOrOFF(){
			// Any nonzero byte counts as on, whereas isCommunicate accepts only the value 1.
			return (onoff_&0xFF)!=0;
		}
		
		public void setMac(byte[] mac){
			for(int i=0; i<mac.length; i++)
				mac_[i]=mac[i];
		}
		
		public byte[] getMac(){
			return mac_;
		}
	}
	
	/**
	 * Each record is 19 bytes: address 2, flag 1, type 1, sensor status 2, red, green, blue, dim
	 * and on/off 1 each, then MAC 8. Because pos runs on across records, record 2 starts at byte
	 * 38.
	 */
	public List<DeviceStatus> getDeviceStatus(){
		List<DeviceStatus> lst=new ArrayList<>();
		
		int pos=-1;
		for(int i=0; i<list_length_; i++){
			DeviceStatus dt=new DeviceStatus();
			byte[] addr= new byte[2];
			for(int j=0; j<addr.length; j++)
				addr[j]= data_.get(++pos);	
			dt.setAddr(addr);
			
			dt.setFlag(data_.get(++pos));
			
			dt.setType(data_.get(++pos));
			
			byte[] sensorStatus= new byte[2];
			for(int j=0; j<sensorStatus.length; j++)
				sensorStatus[j]= data_.get(++pos);
			dt.setSensorStatus(sensorStatus);
			
			byte r,g,b;
			r=data_.get(++pos);
			g=data_.get(++pos);
			b=data_.get(++pos);
			dt.setColor(r, g, b);
			
			byte dim;
			dim=data_.get(++pos);
			dt.setDim(dim);
			
			byte onoff;
			onoff=data_.get(++pos);
			dt.setOnOff(onoff);
			
			byte[] mac=new byte[8];
			for(int j=0;j<mac.length; j++)
				mac[j]=data_.get(++pos);
			dt.setMac(mac);
			
			lst.add(dt);
		}
		
		return lst;
	}
}
