package com.belrobex.smarthome;

import android.app.Activity;
import android.os.Bundle;

/**
 * Bare activity: onCreate only calls super and sets no layout.
 */
public class EventQs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
