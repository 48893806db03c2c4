package com.belrobex.smarthome;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
