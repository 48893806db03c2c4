/*
 * Single no-argument callback, OnExit, with nothing returned to the caller.
 */
package com.belrobex.smarthome.observers.interfaces;

public interface OnExitListener {  
    void OnExit();  
}
