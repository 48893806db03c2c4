/*
 * Builds a USER_CREDENTIAL_MC payload from a user name, password and credential.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class UserCredentialMc extends IPPackage {
	public UserCredentialMc() {
		command_id_ = Constant.USER_CREDENTIAL_MC;
	}
	
	public class Parameter {
		byte[] username;
		byte[] password;
		byte[] credential;
		
		public void setUsername(byte[] uname) {
			username = uname.clone();
		}
		
		public void setPassword(byte[] pwd) {
			password = pwd.clone();
		}
		
		public void setCredential(byte[] cred) {
			credential = cred.clone();
		}
		
		/**
		 * Concatenates the three arrays without separators or lengths. All three setters must run
		 * first, because looping over a null array throws NullPointerException.
		 */
		public List<Byte> toBytes() {
			List<Byte> data = new ArrayList<Byte>();
			for (byte b : username) {
				data.add(b);
			}
			for (byte b : password) {
				data.add(b);
			}
			for (byte b : credential) {
				data.add(b);
			}
			return data;
		}
	}
	
}
