/*
 * Holds fixed build identification strings: a version label, a language code and a build date.
 */
package com.belrobex.smarthome;

public class Build {
	public static final String VERSION = "r0+564M d4ca861";
	public static final String LANG = "zh";
	public static final String BUILD_DATE = "09/28/2015";
}
