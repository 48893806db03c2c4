/*
 * Frames a packet whose body puts fixed-size user name, password and credential fields before the
 * ordinary payload. The setters copy into zero-filled fixed arrays. getData then writes the start
 * word, command id, size, list length, the three fields, the payload, a check byte and the end
 * word into one array.
 */
package com.belrobex.smarthome.communication.net;

import com.belrobex.smarthome.utils.Convert;

public class ConcatenatedPacket extends IPPackage {
	public ConcatenatedPacket() {
		command_id_ = Constant.CONCATENATED_PACKET;
	}

	byte[] userName = new byte[64];
	byte[] password = new byte[6];
	byte[] credential = new byte[12];

	/**
	 * A name shorter than 64 bytes stays zero-padded; a longer one throws
	 * ArrayIndexOutOfBoundsException, and the same holds for the other two setters with their own
	 * sizes.
	 */
	public void setUserName(byte[] name) {
		for (int i = 0; i < name.length; i++)
			userName[i] = name[i];
	}

	public void setPassword(byte[] pwd) {
		for (int i = 0; i < pwd.length; i++)
			password[i] = pwd[i];
	}

	public void setCredential(byte[] cred) {
		for (int i = 0; i < cred.length; i++)
			credential[i] = cred[i];
	}

	@Override
	public byte[] getData() {
		// header (8) + fcs (1) + end word (2), then user name, password, credential and payload
		byte[] data = new byte[11 + 64 + 6 + 12 + data_.size()];
		int pos=-1;
		
		byte[] startWord=Convert.toBytes(Constant.REQUEST);
		for(byte b : startWord)
			data[++pos]=b;
		
		byte[] commandID=Convert.toBytes(command_id_);
		for(byte b : commandID)
			data[++pos]=b;
		
		// The size counts the fixed fields plus the payload: 12 + 64 + 6 = 82 when the payload is
		// empty.
		byte[] size=Convert.toBytes((short)(12+64+6+data_.size()));
		for(byte b : size)
			data[++pos]=b;
		
        byte[] listlength=Convert.toBytes(list_length_);
    	for(byte b: listlength)
    		data[++pos]=b;
		
		for(int i=0; i<userName.length; i++)
			data[++pos]=userName[i];
		
		for(int i=0; i<password.length; i++)
			data[++pos]=password[i];
		
		for(int i=0; i<credential.length; i++)
			data[++pos]=credential[i];
		
		for(int i=0; i<data_.size(); i++){
			data[++pos]=data_.get(i);
		}
		
		//fcs
		data[++pos]=checkFCS(data, 2, 8+12+64+6+data_.size());
	
		// The end word closes the frame right after the check byte, filling the last two slots of
		// the array.
		byte[] endWord=Convert.toBytes(Constant.END);
		for(byte b : endWord)
			data[++pos]=b;
		
		return data;
	}
}
