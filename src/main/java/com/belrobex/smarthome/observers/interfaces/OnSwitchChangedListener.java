/*
 * Reports a switch change with its View and an isUpActivity flag.
 */
package com.belrobex.smarthome.observers.interfaces;

import android.view.View;

public interface OnSwitchChangedListener {
    void onSwitchChanged(View view, Boolean isUpActivity);
}
