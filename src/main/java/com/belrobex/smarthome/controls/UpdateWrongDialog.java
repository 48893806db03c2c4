/*
 * Same flow as UpdateDialog: it shows a caller-supplied view, then looks up the ok, cancel and
 * content views in it by resource id. A non-null message replaces the content text. A view has to
 * be supplied through the four-argument constructor or setLayoutRes before the dialog is created.
 */
package com.belrobex.smarthome.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrobex.smarthome.R;

public class UpdateWrongDialog extends Dialog {
	Context context;
	View layoutRes;

	public View getLayoutRes() {
		return layoutRes;
	}

	public void setLayoutRes(View layoutRes) {
		this.layoutRes = layoutRes;
	}

	public UpdateWrongDialog(Context context) {
		super(context);

		this.context = context;
	}

	private String update_message;

	private Button umeng_update_id_ok;
	private Button umeng_update_id_cancel;
	private TextView umeng_update_content;

	public UpdateWrongDialog(Context context, int theme, View layoutRes,
			String update_message) {
		super(context, theme);

		this.context = context;
		this.layoutRes = layoutRes;
		this.update_message = update_message;
	}

	public UpdateWrongDialog(Context context, int theme,
			String update_message) {
		super(context, theme);

		this.context = context;
		this.update_message = update_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layoutRes);

		// These lookups only work after setContentView, and the supplied view has to hold these
		// ids.
		umeng_update_id_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		umeng_update_id_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
		umeng_update_content = (TextView) findViewById(R.id.umeng_update_content);

		// A null message leaves the layout's own text unchanged.
		if (update_message != null)
			umeng_update_content.setText(update_message);
	}
}
