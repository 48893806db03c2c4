package com.belrobex.smarthome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class FaqListActivity extends ActionBarActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()){
		// The action bar's home/up button closes this page and consumes the event. Other items get
		// the default handling.
		case android.R.id.home:
			finish();
			result= true;
			break;
		default:
			result= super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
