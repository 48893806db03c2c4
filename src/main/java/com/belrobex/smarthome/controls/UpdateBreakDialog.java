/*
 * Shows a dialog whose whole content is a view the caller supplies. The three-argument and
 * one-argument constructors leave that view unset, so setLayoutRes must be called before the
 * dialog is first created.
 */
package com.belrobex.smarthome.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpdateBreakDialog extends Dialog {
	Context context;
	View layoutRes;

	public View getLayoutRes() {
		return layoutRes;
	}

	public void setLayoutRes(View layoutRes) {
		this.layoutRes = layoutRes;
	}

	public UpdateBreakDialog(Context context) {
		super(context);

		this.context = context;
	}

	/**
	 * Stored by the constructors but never put on screen by this class.
	 */
	private String update_message;

	private Button umeng_update_id_ok;
	private Button umeng_update_id_cancel;
	private TextView umeng_update_content;

	public UpdateBreakDialog(Context context, int theme, View layoutRes,
			String update_message) {
		super(context, theme);

		this.context = context;
		this.layoutRes = layoutRes;
		this.update_message = update_message;
	}

	public UpdateBreakDialog(Context context, int theme,
			String update_message) {
		super(context, theme);

		this.context = context;
		this.update_message = update_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller's view is used exactly as given; this class looks up no child views.
		setContentView(layoutRes);
	}
}
