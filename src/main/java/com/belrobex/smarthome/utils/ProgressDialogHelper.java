/*
 * A dialog that shows a message over the progress_wait_view layout and spins progress_img while it
 * is on screen. The static Show methods build, configure and display it and return it to the
 * caller for later dismissal. The animation is loaded once per dialog, started when the window
 * attaches and stopped when it detaches.
 */
package com.belrobex.smarthome.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrobex.smarthome.R;

public class ProgressDialogHelper extends Dialog {

	private Animation animation = null;

	public ProgressDialogHelper(Context context, int theme) {
		super(context, theme);
		// Both constructors load the animation here, so it exists before the window ever attaches.
		Init(context);
	}

	public ProgressDialogHelper(Context context) {
		super(context);
		Init(context);
	}

	private void Init(Context context) {
		animation = AnimationUtils.loadAnimation(context,
				R.anim.progress_animation);
	}

	@Override
	public void onAttachedToWindow() {
		// clearAnimation before startAnimation restarts the spin from the beginning if the dialog
		// is shown again.
		ImageView img = (ImageView) this.findViewById(R.id.progress_img);
		if (img != null) {
			img.clearAnimation();
			img.startAnimation(animation);
		}

		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		ImageView img = (ImageView) this.findViewById(R.id.progress_img);
		// The animation is reset and cancelled even when progress_img is missing from the layout.
		animation.reset();
		animation.cancel();
		if (img != null) {
			img.clearAnimation();
		}

		super.onDetachedFromWindow();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static ProgressDialogHelper Show(Context context, String msg) {
		ProgressDialogHelper progressDialog = new ProgressDialogHelper(context,
				R.style.progress_wait_style);
		// setContentView must come before the Set* calls, because they look views up in this
		// layout and silently skip any they cannot find.
		progressDialog.setContentView(R.layout.progress_wait_view);
		progressDialog.SetMessage(msg);
		// With both flags off, back presses and outside touches do nothing; only dismiss() or the
		// optional cancel button closes the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}

	public static ProgressDialogHelper Show(Context context, String msg,
			boolean isShowCancalButton, int textColor, Drawable lay_background) {
		ProgressDialogHelper progressDialog;
		// This overload uses a different style and also sets the cancel button, text color and
		// background.
		progressDialog = new ProgressDialogHelper(context, R.style.propmt_dialog_style);
		progressDialog.setContentView(R.layout.progress_wait_view);
		progressDialog.SetMessage(msg);
		progressDialog.SetShowCancelButton(isShowCancalButton);
		progressDialog.SetTxtColor(textColor);
		progressDialog.SetLayBackground(lay_background);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}

	public void SetMessage(String msg) {
		TextView msgView = (TextView) this.findViewById(R.id.txtMsg);
		if (msgView != null) {
			msgView.setText(msg);
		}
	}

	public void SetShowCancelButton(boolean isVisibility) {
		Button btnCancel = ((Button) findViewById(R.id.propmt_dialog_btnCancel));
		if (btnCancel != null) {
			if (isVisibility) {
				btnCancel.setVisibility(View.VISIBLE);
				// The cancel button simply dismisses the dialog; no other callback is run.
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
			} else {
				btnCancel.setVisibility(View.GONE);
			}
		}
	}

	public void SetTxtColor(int txtColor) {
		TextView msgView = (TextView) this.findViewById(R.id.txtMsg);
		if (msgView != null) {
			msgView.setTextColor(txtColor);
		}
	}

	public void SetLayBackground(Drawable bg) {
		RelativeLayout progress_lay  = (RelativeLayout)findViewById(R.id.progress_lay);
		if (progress_lay != null) {
			progress_lay.setBackground(bg);
		}
	}
}
