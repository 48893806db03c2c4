/*
 * A command with no parameters or decoders; the constructor only assigns its command id.
 */
package com.belrobex.smarthome.communication.net;

public class DelTokenMobileBind extends IPPackage {

	public DelTokenMobileBind() {
		command_id_ = Constant.DEL_TOKEN_MOBILEBIND;
	}
}
