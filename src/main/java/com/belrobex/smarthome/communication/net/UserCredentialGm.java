/*
 * Builds a USER_CREDENTIAL_GM payload of a flag byte, a user name and a password.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class UserCredentialGm extends IPPackage {
	
	public UserCredentialGm() {
		command_id_ = Constant.USER_CREDENTIAL_GM;
	}
	
	public class Parameter {
		byte flag = Flags.DISABLE_PREVIOUS;
		/**
		 * Default sizes are 64 and 6, which gives a 71-byte payload; the setters replace the
		 * arrays, so that length follows the lengths the caller passes.
		 */
		byte[] userName = new byte[64];
		byte[] password = new byte[6];
		
		public void setFlag(byte flag) {
			this.flag = flag;
		}
		
		/**
		 * Cloning keeps later changes to the caller's array out of the packet.
		 */
		public void setUserName(byte[] userName) {
			this.userName = userName.clone();
		}
		
		public void setPassword(byte[] password) {
			this.password = password.clone();
		}
		
		public List<Byte> toBytes() {
			List<Byte> data = new ArrayList<Byte>();
			data.add(flag);
			for (byte b : userName) {
				data.add(b);
			}
			for (byte b : password) {
				data.add(b);
			}
			
			return data;
		}
		
		public class Flags {
			public static final byte DISABLE_PREVIOUS = 0x00;
			public static final byte USE_BOTH = 0x01; 
		}
	}
}
