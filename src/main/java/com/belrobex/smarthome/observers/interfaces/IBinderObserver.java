/*
 * Single callback, onConnected, taking no arguments and returning nothing.
 */
package com.belrobex.smarthome.observers.interfaces;

public interface IBinderObserver {
	public void onConnected();
}
