/*
 * Callbacks for TCP connection events: open, close, availability, errors, receive progress, failed
 * connects or updates, and each incoming IPPackage.
 */
package com.belrobex.smarthome.observers.interfaces;

import com.belrobex.smarthome.communication.net.IPPackage;

public interface ITcpObserver {
	public void onOpen();
	public void onClose();
	public void onAvaliable();
	public void onError();
	public void onRecive();
	public void onConnectFail();
	public void onMessage(IPPackage pkg);
	public void onFinishRecive();
	public void upDateFail();
}
