/*
 * Asks the listener to refresh UI status from a given LightControl.
 */
package com.belrobex.smarthome.observers.interfaces;

import com.belrobex.smarthome.controls.LightControl;

public interface OnUpdateUIStatusListener {
    void onUpdateUIStatus(LightControl lightControl);
}
