/*
 * Keeps an in-memory list of switch controls keyed by their MAC bytes and syncs it with device
 * discovery through a mark-and-sweep sequence: setRemoveable marks every switch, update clears the
 * mark on each switch whose MAC was rediscovered, and remove then drops the ones still marked.
 * Name lookups check the list first and fall back to the sensors database, keyed by the hex form
 * of the MAC.
 */
package com.belrobex.smarthome.controls;

import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.db.SensorsHelper;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SwitchControlHost {

	/**
	 * Returned as-is by getSwitchList, so callers can modify it directly.
	 */
	List<SwitchControl> switchCtls_ = new ArrayList<SwitchControl>();

	public void add(SwitchControl sc) {
		switchCtls_.add(sc);
	}

	/**
	 * Every entry with a matching MAC gets the new address and is kept on the next remove call.
	 */
	public void update(DeviceDiscovery.DeviceType dt) {
		for (SwitchControl sc : switchCtls_) {
			if (Arrays.equals(sc.getMac(), dt.Mac)) {
				sc.setAddress(dt.Addr);
				sc.setRemoveable(false);
			}
		}
	}

	public boolean contains(DeviceDiscovery.DeviceType dt) {
		for (SwitchControl sc : switchCtls_) {
			if (Arrays.equals(sc.getMac(), dt.Mac))
				return true;
		}

		return false;
	}

	/**
	 * A switch in the list wins over the database. A MAC found in neither gives the fixed fallback
	 * name.
	 */
	public String getSwitchName(byte[] mac) {
		for (SwitchControl sc : switchCtls_) {
			if (Arrays.equals(sc.getMac(), mac))
				return sc.getName();
		}

		SensorsHelper db = new SensorsHelper();
		SensorsHelper.Model model = db.get(Convert.byteToHexString(mac));
		db.close();

		if (model != null)
			return model.name;

		return "UnknowSwitch";
	}

	/**
	 * The explicit iterator's remove lets entries be dropped during the walk without a
	 * ConcurrentModificationException.
	 */
	public void remove() {
		Iterator<SwitchControl> iter = switchCtls_.iterator();
		while (iter.hasNext()) {
			SwitchControl sc = iter.next();
			if (sc.getRemoveable()) {
				iter.remove();
			}
		}
	}

	public int size() {
		return switchCtls_.size();
	}

	public List<SwitchControl> getSwitchList() {
		return switchCtls_;
	}

	public void setRemoveable() {
		for (SwitchControl sc : switchCtls_) {
			sc.setRemoveable(true);
		}
	}

	/**
	 * The MAC is matched case-insensitively against the hex form of each switch's bytes. The same
	 * string is then used for the database lookup; when no row is found, dump is called and the
	 * MAC is logged instead.
	 */
	public void setName(String name, String mac) {
		for (SwitchControl sc : switchCtls_) {
			String sc_mac = Convert.byteToHexString(sc.getMac());
			if (sc_mac.equalsIgnoreCase(mac)) {
				sc.setName(name);
				SensorsHelper db = new SensorsHelper();
				SensorsHelper.Model m = db.get(mac);
				if (m != null) {
					m.name = name;
					db.update(m);
				}
				else
				{
					db.dump();
					LogHelper.d("mac: " + mac);
				}
				db.close();
			}
		}
	}

	/**
	 * Unlike setName, this comparison is case-sensitive, so the MAC must be written exactly as
	 * Convert.byteToHexString produces it; null means no match.
	 */
	public SwitchControl getSwitch(String mac) {
		for (Iterator<SwitchControl> iterator = switchCtls_.iterator(); iterator
				.hasNext();) {
			SwitchControl sc = iterator.next();
			if (Convert.byteToHexString(sc.getMac()).equals(mac)) {
				return sc;
			}
		}

		return null;
	}

	public void setState(SwitchControl.SecurityState state) {
		for (SwitchControl sc : switchCtls_) {
			sc.setState(state);
		}
	}
}
