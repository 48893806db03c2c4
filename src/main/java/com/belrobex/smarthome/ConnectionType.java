/*
 * Selects gateway or cloud connection mode; Global stores the current choice, which defaults to
 * GATEWAY.
 */
package com.belrobex.smarthome;

public enum ConnectionType {
	GATEWAY,
	CLOUD
}
