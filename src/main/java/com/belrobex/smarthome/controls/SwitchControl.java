/*
 * Holds one discovered switch, with the same fields and flag accessors as SensorControl but its
 * own SecurityState enum. The constructor copies the address, MAC and type from the discovery
 * record, names the switch through the sensors database, and inserts a row there when the MAC is
 * new.
 */
package com.belrobex.smarthome.controls;

import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.db.SensorsHelper;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.Utils;

public class SwitchControl {

    public enum SecurityState {
        Away,
        Home,
        Disarm
    }

    byte[] addr_;
    byte[] mac_;
    byte type_;
    String name_;
    SecurityState securiity_state_;
    boolean removeable_ = false;
    /**
     * Indexed 0 for Away, 1 for Home and 2 for Disarm. All three start enabled.
     */
    boolean isenable_[] = new boolean[]{true, true, true};
    boolean istriggler_ = false;


    public SwitchControl(DeviceDiscovery.DeviceType dt) {
        securiity_state_ = SecurityState.Away;

        addr_ = dt.Addr.clone();
        mac_ = dt.Mac.clone();
        type_ = dt.Type;
        // Called before the insert below, so a new switch's number counts only the switches
        // already stored.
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

    /**
     * A stored name for the MAC wins. Otherwise "switch" gets the switch count appended, so two
     * stored switches give "switch2".
     */
    String getName(byte type, String mac) {
        String name = "switch";

        SensorsHelper sh = new SensorsHelper();
        if (sh.contains(mac)) {
            name = sh.getName(mac);
        } else {
            long count = sh.getSwitchCount();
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
        // A null state falls through to the Disarm slot, while setEnable does nothing for null.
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
