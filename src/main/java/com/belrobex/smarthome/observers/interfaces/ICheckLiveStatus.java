/*
 * A single hook that records the latest live tick count.
 */
package com.belrobex.smarthome.observers.interfaces;

public interface ICheckLiveStatus {	
	public void setLastLiveTicks();
}
