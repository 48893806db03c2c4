/*
 * Builds toasts from the toast_view layout and keeps one static Toast. When the same message is
 * requested again, it reuses that Toast instead of building a new one. makeText is synchronized
 * because the static toast and preMessage are shared between callers.
 */
package com.belrobex.smarthome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Toast {
	
	public CustomToast(Context context) {
		super(context);
		
	}
	
	private static Toast toast;
	private static String preMessage = "";
	
	@SuppressLint("ShowToast")
	public static synchronized Toast makeText(Context context, String message,int duration) {
		try {
			// Same text as last time and a toast already exists: only the text and duration are
			// updated on the existing view.
			if (preMessage.equals(message) && toast != null) {
				
				TextView tv = (TextView) toast.getView()
						.findViewById(R.id.toastTxv);
				tv.setText(message);
				toast.setDuration(duration);
			} 
			else
			{
				 // A new toast is built on Global's stored context, not the caller's, so
				 // Initialization.onCreate must already have set it.
				 toast = new Toast(Global.getInstance().getContext());
				 
				 LayoutInflater inflater = (LayoutInflater)Global.getInstance().getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				 
				 View v = inflater.inflate(R.layout.toast_view,null);
				 TextView tv = (TextView) v.findViewById(R.id.toastTxv);
				 tv.setText(message);
				 
				 toast.setView(v);
				 
				 toast.setDuration(duration);
			}
			// Updated only when building succeeded; the fallback path below leaves the previous
			// message unchanged.
			preMessage = message;
		} catch (RuntimeException e) {
			toast = Toast.makeText(context, message, duration);
		}
		return toast;
	}
	
	public static Toast makeText(Context context, int resId,int duration) {
		return makeText(context, context.getResources().getString(resId),duration);
	}
}
