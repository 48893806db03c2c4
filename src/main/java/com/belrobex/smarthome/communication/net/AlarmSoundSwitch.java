/*
 * Builds the alarm sound switch request: the constructor sets the command id, and Parameter
 * serialises an on/off flag plus padding.
 */
package com.belrobex.smarthome.communication.net;

import java.util.ArrayList;
import java.util.List;

public class AlarmSoundSwitch extends IPPackage {
	public AlarmSoundSwitch() {
		command_id_ = Constant.ALARM_SOUND_SWITCH;
	}

	
	public class Parameter{
		public byte Flag = 0x1;
		public byte reserve = 0x0;

		public class Flags
		{
			public final static byte ON = 0x1;
			public final static byte OFF = 0x0;
		}
		
		public class Reserve
		{
			public final static byte reserve = 0x0;
		}
		
		public List<Byte> toBytes() {
			List<Byte> bytes = new ArrayList<>();
			bytes.add(Flag);

			// The single reserve value is written four times, so the parameter block is five bytes
			// long.
			for (int i = 0; i < 4; i++)
				bytes.add(reserve);

			list_length_ = 0;
			return bytes;
		}
	}

}
