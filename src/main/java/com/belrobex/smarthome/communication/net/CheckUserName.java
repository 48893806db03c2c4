/*
 * Checks whether a user name is taken. Parameter concatenates the user name and password bytes for
 * the request, and the reply is read as a flag at byte 0 followed by a six-byte password.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class CheckUserName extends IPPackage {
	public CheckUserName() {
		command_id_ = Constant.CHECK_USERNAME;
	}

	public boolean isUserAlready() {
		return data_.get(0) != 0;
	}

	public byte[] getPwd() {
		byte[] pwd = new byte[6];
		// Payload bytes 1 through 6 are copied, so the reply must carry at least seven bytes.
		for (int i = 1; i < 7; i++)
			pwd[i - 1] = data_.get(i);
		return pwd;
	}

	public class Parameter {
		byte[] userName;
		byte[] password;

		public void setUserName(byte[] username) {
			userName = username.clone();
		}

		public void setPassword(byte[] pwd) {
			password = pwd.clone();
		}

		public class Flags {
			public final static byte USER_ALREADY_HAS = 0x1;
			public final static byte USER_UNINQUE = 0x0;
		}

		public List<Byte> toBytes() {
			List<Byte> bytes = new ArrayList<>();

			for (Byte b : userName)
				bytes.add(b);
			for (Byte b : password)
				bytes.add(b);

			return bytes;
		}
	}
}
