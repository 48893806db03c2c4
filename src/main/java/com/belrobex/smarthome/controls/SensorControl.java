/*
 * Wraps one discovered sensor. The constructor copies the address, MAC and type from a discovery
 * record, resolves a display name through the sensors database, and inserts a database row when
 * the MAC is not stored yet. After that the object holds per-state enable flags, a trigger flag, a
 * removal flag and a security state that callers set and read. Only the naming and the insert
 * touch the database.
 */
package com.belrobex.smarthome.controls;

import com.belrobex.smarthome.Initialization;
import com.belrobex.smarthome.R;
import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.db.SensorsHelper;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.Utils;

public class SensorControl {

    public enum SecurityState {
        Away,
        Home,
        Disarm
    }

    /**
     * Both arrays are cloned from the discovery record in the constructor, so later changes to
     * that record do not reach this object.
     */
    byte[] addr_;
    byte[] mac_;
    byte type_;
    String name_;
    SecurityState securiity_state_;

    /**
     * Starts as true, and getName clears it for two type codes during construction. Field
     * initializers run before the constructor body, so that false is kept.
     */
    boolean ControlOrNot = true;

    boolean removeable_ = false;
    /**
     * Indexed by SecurityState: 0 for Away, 1 for Home and 2 for Disarm. Every state starts
     * enabled.
     */
    boolean isenable_[] = new boolean[]{true, true, true};
    boolean istriggler_ = false;

    public SensorControl(DeviceDiscovery.DeviceType dt) {
        securiity_state_ = SecurityState.Away;

        addr_ = dt.Addr.clone();
        mac_ = dt.Mac.clone();
        type_ = dt.Type;
        // getName runs before the insert below, so for a new MAC the sensor count it appends does
        // not yet include this sensor.
        name_ = getName(type_, Convert.byteToHexString(mac_));

        SensorsHelper sh = new SensorsHelper();
        String mac = Convert.byteToHexString(mac_);
        if (sh.contains(mac) == false) {
            SensorsHelper.Model sm = sh.new Model();
            sm.isRead = 1;
            sm.lastTriggerDate = Utils.getLongDateTimeString();
            sm.mac = mac;
            sm.name = name_;
            sm.type = type_;
            sh.insert(sm);
        }
        sh.close();
    }

    public boolean isControlOrNot() {
        return ControlOrNot;
    }

    public void setControlOrNot(boolean controlOrNot) {
        ControlOrNot = controlOrNot;
    }

    /**
     * Starts from the string resource for the type code, or from an empty string for codes not
     * listed. A stored name for the MAC replaces it entirely. Otherwise the current sensor count
     * is appended: a count of 3 gives the resource text followed by 3, or just "3" for an unlisted
     * code.
     */
    String getName(byte type, String mac) {
        String name = "";

        if (type == 0x08) {
            name = Initialization.getInstance().getResources().getString(R.string.vibration_sensor_name);
        }
        if (type == 0x03) {
            name = Initialization.getInstance().getResources().getString(R.string.door_sensor_name);
        }
        if (type == 0x04) {
            name = Initialization.getInstance().getResources().getString(R.string.pir_sensor_name);
        }
        if (type == 0x07) {
            name = Initialization.getInstance().getResources().getString(R.string.temp_sensor_name);
        }
        if (type == 0x09) {
            name = Initialization.getInstance().getResources().getString(R.string.water_sensor_name);
        }
        if (type == 0x20) {
            name = Initialization.getInstance().getResources().getString(R.string.ipcamera_sensor_name);
        }
        if (type == 0x0F) {
            name = Initialization.getInstance().getResources().getString(R.string.becon_name);
        }
        // These two types also turn off ControlOrNot, and they do so even when the stored name is
        // used below.
        if (type == 0x0A) {
            name = Initialization.getInstance().getResources().getString(R.string.panicbutton_sensor_name);
            ControlOrNot = false;
        }

        if (type == 0x0B) {
            name = Initialization.getInstance().getResources().getString(R.string.smoke_sensor_name);
            ControlOrNot = false;
        }

        SensorsHelper sh = new SensorsHelper();
        if (sh.contains(mac)) {
            name = sh.getName(mac);
        } else {
            long count = sh.getSensorCount();
            name += count;
        }
        sh.close();

        return name;
    }

    public String getName() {
        return name_;
    }

    public void setRemoveable(boolean remove) {
        removeable_ = remove;
    }

    public boolean getRemoveable() {
        return removeable_;
    }

    public void setAddress(byte[] addr) {
        addr_ = addr.clone();
    }

    /**
     * Returns the internal array, while setAddress stores a clone of its argument.
     */
    public byte[] getAddress() {
        return addr_;
    }

    public byte[] getMac() {
        return mac_;
    }

    public byte getType() {
        return type_;
    }

    public void setName(String name) {
        name_ = name;
    }

    public void setEnable(SecurityState ss, boolean enable) {
        if (ss == SecurityState.Away) isenable_[0] = enable;
        if (ss == SecurityState.Home) isenable_[1] = enable;
        if (ss == SecurityState.Disarm) isenable_[2] = enable;
    }

    public boolean getEnable(SecurityState ss) {
        // A null state matches neither test and so reads the Disarm slot, while setEnable ignores
        // null.
        return ss == SecurityState.Away ? isenable_[0] : (ss == SecurityState.Home ? isenable_[1] : isenable_[2]);
    }

    public void setTriggler(boolean trigger) {
        istriggler_ = trigger;
    }

    public boolean getTriggler() {
        return istriggler_;
    }

    public SecurityState getState() {
        return securiity_state_;
    }

    public void setState(SecurityState state) {
        securiity_state_ = state;
    }
}
