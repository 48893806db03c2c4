/*
 * Reply carrying the gateway credential; getCredential copies every payload byte into an array
 * sized by length_, so the two sizes must agree.
 */
package com.belrobex.smarthome.communication.net;

public class GatewayCredentialReq extends IPPackage {
	public GatewayCredentialReq() {
		command_id_ = Constant.GATEWAY_CREDENTIAL_REQ;
	}

	public byte[] getCredential() {
		byte[] bytes = new byte[(int)length_];
		int pos = -1;
		for (byte b : data_) {
			bytes[++pos] = b;
		}
		return bytes;
	}
}
