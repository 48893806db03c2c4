/*
 * Serves only as a parsed packet, since getData is overridden to return null.
 */
package com.belrobex.smarthome.communication.net;

public class UdpBroadcast extends IPPackage {
	
	@Override
	public byte[] getData() {
		return null;
	}
	
	/**
	 * Joins the first four payload bytes as unsigned decimals separated by dots; substring removes
	 * the trailing dot.
	 */
	public String getIp() {
		String ip = "";
		for (int i = 0; i < 4; ++i) {
			ip += (data_.get(i) & 0xff) + ".";
			
		}
		return ip.substring(0, ip.length() - 1);
	}
	
	public String getMac() {
		return "";
	}
}
