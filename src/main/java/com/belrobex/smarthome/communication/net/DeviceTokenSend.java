/*
 * Builds the token-send payload by appending the token, padding it to 32 bytes with 0xff, and then
 * adding eight more 0xff bytes.
 */
package com.belrobex.smarthome.communication.net;

import com.belrobex.smarthome.utils.LogHelper;

public class DeviceTokenSend  extends IPPackage {
	public DeviceTokenSend() {
		command_id_ = Constant.DEVICE_TOKEN_SEND;
	}

	public void setToken(byte[] token) {
		int pos=0;
		
		LogHelper.d("send token, len: "+ token.length);
		
		for(; pos<token.length; pos++)
			data_.add(token[pos]);
		
		// pad the token to 32 bytes
		for(; pos<32; pos++)
			data_.add((byte)0xff);
		
		// A token longer than 32 bytes gets no padding, so the payload is its length plus 8.
		for(pos=0; pos<8; pos++)
			data_.add((byte)0xff);
	}
}
