/*
 * Reply to the CID request; getCid copies the first length_ bytes of the received payload into a
 * new array.
 */
package com.belrobex.smarthome.communication.net;

public class CIDReq extends IPPackage {
	public CIDReq() {
		command_id_ = Constant.CID_REQ;
	}

	public byte[] getCid() {
		byte[] cid = new byte[(int) length_];
		for (int i = 0; i < length_; i++) {
			cid[i] = data_.get(i);
		}
		return cid;
	}
}
