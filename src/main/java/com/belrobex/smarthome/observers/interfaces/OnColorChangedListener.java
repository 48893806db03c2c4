/*
 * Notified with a new color int and the LightsListStruct it applies to.
 */
package com.belrobex.smarthome.observers.interfaces;

import com.belrobex.smarthome.controls.LightsListStruct;

public interface OnColorChangedListener {
    void onColorChanged(int color, LightsListStruct light);
}
