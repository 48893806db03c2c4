/*
 * Keeps an in-memory list of SensorControl objects and finds them by MAC, either as raw bytes or
 * as the hex string from Convert. The removal flags support a sweep. setRemoveable marks every
 * entry, update clears the mark on entries whose MAC matches a discovery record, and remove then
 * drops the ones still marked. Name lookups and renames also read or write the sensors database.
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

public class SensorControlHost {
    List<SensorControl> senorCtls_ = new ArrayList<>();

    public SensorControlHost() {
    }

    public void add(SensorControl sc) {
        senorCtls_.add(sc);
    }

    /**
     * Updates every entry with a matching MAC, not just the first one.
     */
    public void update(DeviceDiscovery.DeviceType dt) {
        for (SensorControl sc : senorCtls_) {
            if (Arrays.equals(sc.getMac(), dt.Mac)) {
                sc.setAddress(dt.Addr);
                sc.setRemoveable(false);
            }
        }
    }

    public boolean contains(DeviceDiscovery.DeviceType dt) {
        for (SensorControl sc : senorCtls_) {
            if (Arrays.equals(sc.getMac(), dt.Mac)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The in-memory list is checked first. The database is queried only for MACs that are not in
     * the list, and "UnknowSensor" comes back when neither has the MAC.
     */
    public String getSensorName(byte[] mac) {
        for (SensorControl sc : senorCtls_) {
            if (Arrays.equals(sc.getMac(), mac)) {
                return sc.getName();
            }
        }

        SensorsHelper db = new SensorsHelper();
        SensorsHelper.Model sm = db.get(Convert.byteToHexString(mac));
        db.close();

        if (sm != null)
            return sm.name;
        else
            return "UnknowSensor";
    }

    public void remove() {
        Iterator<SensorControl> iter = senorCtls_.iterator();
        while (iter.hasNext()) {
            SensorControl sc = iter.next();
            if (sc.getRemoveable()) {
                iter.remove();
            }
        }
    }

    public int size() {
        return senorCtls_.size();
    }

    /**
     * Returns the live list, so changes made through it affect this host.
     */
    public List<SensorControl> getSensorList() {
        return senorCtls_;
    }

    public void setRemoveable() {
        for (SensorControl sc : senorCtls_) {
            sc.setRemoveable(true);
        }
    }

    /**
     * Compares hex strings ignoring case, while getSensor uses equals and needs the exact case. If
     * the database has no row for the given string, only the in-memory name changes, and the
     * database is dumped and the MAC logged.
     */
    public void setName(String name, String mac) {
        for (SensorControl sc : senorCtls_) {
            String sc_mac = Convert.byteToHexString(sc.getMac());
            if (sc_mac.equalsIgnoreCase(mac) == true) {
                sc.setName(name);

                SensorsHelper db = new SensorsHelper();
                SensorsHelper.Model sm = db.get(mac);
                if (sm != null) {
                    sm.name = name;
                    db.update(sm);
                } else {
                    db.dump();
                    LogHelper.d("mac: " + mac);
                }
                db.close();
            }
        }
    }

    public SensorControl getSensor(String mac) {
        for (SensorControl sc : senorCtls_) {
            if (Convert.byteToHexString(sc.getMac()).equals(mac))
                return sc;
        }

        return null;
    }

    public void setState(SensorControl.SecurityState state) {
        for (SensorControl sc : senorCtls_)
            sc.setState(state);
    }
}
