/*
 * Builds a prompt dialog from R.layout.dialog_propmt. The Builder collects a title, a message or a
 * custom content view, up to two buttons with listeners, a vertical position and title styling,
 * then Create applies them. Create inflates a fresh layout on each call and sizes the window to
 * 90% of the screen width. Each part whose field is still null is hidden, and a lone button gets
 * the btn_cancel_bg background.
 */
package com.belrobex.smarthome.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrobex.smarthome.R;

public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title, message, okButtonText, cancelButtonText;
		DialogInterface.OnClickListener okClickListener, cancelClieckLister;
		private View contentView;
		/**
		 * theme stays 0 when the one-argument Builder constructor is used, and that 0 is passed on
		 * to the dialog.
		 */
		private int theme;
		private int titleColor = Color.WHITE;
		private boolean isShowBG = true;
		private boolean isChangeTextColor = false;
		private CUSTOM_GRAVITY customGravity = CUSTOM_GRAVITY.CENTER;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, int theme) {
			this.context = context;
			this.theme = theme;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// context.getText returns a CharSequence; the String cast fails with
			// ClassCastException when the resource holds styled text. The other resource-based
			// setters cast the same way.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置标题内容字符串
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置标题内容字符串
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置展示内容为外部自定义
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param okButtonText
		 * @param listener
		 * @return
		 */
		public Builder setOkButton(String okButtonText, DialogInterface.OnClickListener listener) {
			this.okButtonText = okButtonText;
			this.okClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setOkButton(int btnText, DialogInterface.OnClickListener listener) {
			this.okButtonText = (String) context.getText(btnText);
			this.okClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param cancelButtonText
		 * @param listener
		 * @return
		 */
		public Builder setCancelButton(String cancelButtonText, DialogInterface.OnClickListener listener) {
			this.cancelButtonText = cancelButtonText;
			this.cancelClieckLister = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setCancelButton(int btnText, DialogInterface.OnClickListener listener) {
			this.cancelButtonText = (String) context.getText(btnText);
			this.cancelClieckLister = listener;
			return this;
		}

		/**
		 * 设置对话框的显示位置
		 * 
		 * @param customGravity
		 * @return
		 */
		public Builder setCustomGravity(CUSTOM_GRAVITY customGravity) {
			this.customGravity = customGravity;
			return this;
		}

		/**
		 * 设置是否显示标题下的灰色阴影
		 * 
		 * @param isShowLine
		 * @return
		 */
		public Builder setIsShowTitleLine(boolean isShowLine) {
			this.isShowBG = isShowLine;
			return this;
		}

		/**
		 * 设置标题字体颜色
		 * 
		 * @param color
		 * @return
		 */
		public Builder setTitleColor(int color) {
			this.titleColor = color;
			return this;
		}

		/**
		 * 是否开启自定义标题字体颜色功能
		 * 
		 * @param state
		 * @return
		 */
		public Builder setIsChangeTitleColor(boolean state) {
			this.isChangeTextColor = state;
			return this;
		}

		/**
		 * 创建自定义对话框
		 * 
		 * @return
		 */
		public MyProgressDialog Create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is first attached with addContentView and later set again with
			// setContentView. All view lookups below go through the same inflated layout.
			final MyProgressDialog prompt = new MyProgressDialog(context, theme);
			View layout = inflater.inflate(R.layout.dialog_propmt, null);
			prompt.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			try {
				DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
				WindowManager.LayoutParams params = prompt.getWindow().getAttributes(); // 获取对话框当前的参数值

				// 根据customGravity设置对话框样式和风格
				switch (customGravity) {
				case BOTTOM:
					params.x = 0;// 新位置X坐标
					// params.y is an offset from the window's default centred position. On a
					// screen 1920 pixels high, BOTTOM moves the dialog down by 480 and TOP moves
					// it up by 480.
					params.y = (int) (d.heightPixels * 0.25); // 新位置Y坐标
					break;
				case TOP:
					params.x = 0;// 新位置X坐标
					params.y = -(int) (d.heightPixels * 0.25); // 新位置Y坐标
					break;
				default:
					params.x = 0;// 新位置X坐标
					params.y = 0; // 新位置Y坐标
				}

				// A screen 1080 pixels wide gives a window 972 pixels wide. Any exception while
				// setting up the window is printed, and the dialog is still built with its default
				// placement.
				params.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕的90%
				prompt.getWindow().setAttributes(params);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			TextView tvTitle = (TextView) layout.findViewById(R.id.propmt_dialog_title);
			if (title != null) {
				tvTitle.setText(title);
			}
			else {
				tvTitle.setVisibility(View.GONE);
			}
			if (isChangeTextColor)
				tvTitle.setTextColor(this.titleColor);

			Button okBtn = (Button) layout.findViewById(R.id.propmt_dialog_btnOk);
			if (okButtonText != null) {
				okBtn.setText(okButtonText);
				if (okClickListener != null) {
					// A click only calls the listener with the dialog and BUTTON_POSITIVE; nothing
					// in the shown code dismisses the dialog, so the listener has to.
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							okClickListener.onClick(prompt, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				// When the OK button is the only button it takes the btn_cancel_bg background; the
				// cancel branch below does the same for a lone cancel button.
				if (null == cancelButtonText) {
					okBtn.setBackgroundResource(R.drawable.btn_cancel_bg);

				}
			}
			else {
				// 移除按钮
				okBtn.setVisibility(View.GONE);
			}

			Button cancel = (Button) layout.findViewById(R.id.propmt_dialog_btnCancel);
			if (cancelButtonText != null) {
				cancel.setText(cancelButtonText);
				if (cancelClieckLister != null) {
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelClieckLister.onClick(prompt, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
				if (null == okButtonText) {
					cancel.setBackgroundResource(R.drawable.btn_cancel_bg);
				}

			}
			else {
				// 移除按钮
				cancel.setVisibility(View.GONE);
			}

			TextView tvMsg = (TextView) layout.findViewById(R.id.propmt_dialog_msg);
			// A message takes precedence: the custom content view replaces the children of
			// R.id.context only when message is null.
			if (message != null) {
				tvMsg.setText(message);
			}
			else if (contentView != null) {
				LinearLayout lay = (LinearLayout) layout.findViewById(R.id.context);
				lay.removeAllViews();
				lay.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// 按需去掉标题栏的灰色背景
			LinearLayout title_lay = (LinearLayout) layout.findViewById(R.id.propmt_title_lay);
			if (title_lay != null && !isShowBG)
				title_lay.setBackground(null);

			// Without a title the whole title bar is hidden, as well as the title text hidden
			// earlier.
			if (null == title)
				title_lay.setVisibility(View.GONE);

			prompt.setContentView(layout);

			return prompt;
		}
	}

	/**
	 * 定义可以切换的对话框样式和风格的枚举类型
	 */
	public enum CUSTOM_GRAVITY {
		CENTER, BOTTOM, TOP
	}
}
