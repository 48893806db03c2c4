/*
 * Receives a TcpService.StartupStates value each time the startup state changes.
 */
package com.belrobex.smarthome.observers.interfaces;

import com.belrobex.smarthome.services.TcpService;

public interface IUdpObserver {
	public void onChanged(TcpService.StartupStates state);
}
