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

/**
 * Dialog whose layout is filled in by Builder.Create. Create also applies the propmt_dialog_style
 * theme, so the plain constructors are not needed for the usual flow.
 */
public class PropmtDialog extends Dialog {
    public PropmtDialog(Context context, int theme) {
        super(context, theme);
    }

    public PropmtDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String okButtonText;
        private String cancelButtonText;
        private View contentView;
        OnClickListener okClickListener, cancelClieckLister;
        private int titleColor = Color.WHITE;
        private boolean isShowBG = true;
        private boolean isChangeTextColor = false;
        private CUSTOM_GRAVITY customGravity = CUSTOM_GRAVITY.CENTER;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the
         * contentView is not added to the Dialog...
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setOkButton(String okButtonText, OnClickListener listener) {
            this.okButtonText = okButtonText;
            this.okClickListener = listener;
            return this;
        }

        public Builder setOkButton(int okButtonText, OnClickListener listener) {
            this.okButtonText = (String) context.getText(okButtonText);
            this.okClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setCancelButton(String cancelButtonText, OnClickListener listener) {
            this.cancelButtonText = cancelButtonText;
            this.cancelClieckLister = listener;
            return this;
        }

        public Builder setCancelButton(int cancelButtonText, OnClickListener listener) {
            this.cancelButtonText = (String) context.getText(cancelButtonText);
            this.cancelClieckLister = listener;
            return this;
        }
        /**
         * Set the position of the dialog  if do not set,the dialog position will set to center
         *
         * @param customGravity(CENTER,BOTTOM,TOP)
         */
        public Builder setCustomGravity(CUSTOM_GRAVITY customGravity) {
            this.customGravity = customGravity;
            return this;
        }

        /**
         * show the title line
         */
        public Builder setIsShowTitleLine(boolean isShowLine) {
            // Sets isShowBG. When false, Create removes the background of the title bar layout.
            this.isShowBG = isShowLine;
            return this;
        }

        /**
         * set the title text color
         */
        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /**
         * if set the title text color to default? or change it with the function(setTitleColor)
         */
        public Builder setIsChangeTitleColor(boolean state) {
            // setTitleColor only takes effect when this is true. Otherwise the title keeps the
            // layout's color.
            this.isChangeTextColor = state;
            return this;
        }

        public PropmtDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The button listeners below capture this instance, so their onClick receives the
            // dialog itself. Nothing here dismisses it; that is left to the listener.
            final PropmtDialog prompt = new PropmtDialog(context, R.style.propmt_dialog_style);
            View layout = inflater.inflate(R.layout.dialog_propmt, null);
            prompt.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //control the position of the dialog
            try {
                // Offsets and width come from the screen size. On a 1080x1920 screen, BOTTOM moves
                // the window 480 px down and TOP moves it 480 px up from its gravity position. The
                // width becomes 972 px.
                DisplayMetrics d = context.getResources().getDisplayMetrics();
                WindowManager.LayoutParams params = prompt.getWindow().getAttributes();
                //set x and y
                switch (customGravity) {
                    case BOTTOM:
                        params.x = 0;
                        params.y = (int) (d.heightPixels * 0.25);
                        break;
                    case TOP:
                        params.x = 0;
                        params.y = -(int) (d.heightPixels * 0.25);
                        break;
                    default:
                        params.x = 0;
                        params.y = 0;
                }
                //set width
                params.width = (int) (d.widthPixels * 0.9);
                prompt.getWindow().setAttributes(params);
            } catch (Exception e) {
                // A failure while positioning is only logged. The dialog then keeps the theme's
                // default position and width.
                e.printStackTrace();
            }
            // set the dialog title
            TextView tvTitle = (TextView) layout.findViewById(R.id.propmt_dialog_title);
            // Without a title the text view is hidden here, and the whole title bar is hidden
            // further down.
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            if (isChangeTextColor) {
                tvTitle.setTextColor(titleColor);
            }
            // set the confirm button
            Button okBtn = (Button) layout.findViewById(R.id.propmt_dialog_btnOk);
            if (okButtonText != null) {
                okBtn.setText(okButtonText);
                // With text but no listener, the button is still shown but a click does nothing.
                if (okClickListener != null) {
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            okClickListener.onClick(prompt,
                                    DialogInterface.BUTTON_POSITIVE);

                        }
                    });
                }
                //if only one button show the other button style
                if (cancelButtonText == null) {
                    okBtn.setBackgroundResource(R.drawable.btn_cancel_bg);
                }
            } else {
                okBtn.setVisibility(View.GONE);
            }
            //set the cancel button
            Button cancel = (Button) layout.findViewById(R.id.propmt_dialog_btnCancel);
            if (cancelButtonText != null) {
                cancel.setText(cancelButtonText);
                if (cancelClieckLister != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelClieckLister.onClick(prompt,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                //if only one button show the other button style
                if (okButtonText == null) {
                    // When Cancel is the only button, it takes the same btn_cancel_bg background.
                    cancel.setBackgroundResource(R.drawable.btn_cancel_bg);
                }
            } else {
                cancel.setVisibility(View.GONE);
            }
            //set the content message
            TextView tvMsg = (TextView) layout.findViewById(R.id.propmt_dialog_msg);
            // A message takes precedence, so contentView is used only when no message is set. When
            // both are null, the message view keeps the layout's own text.
            if (message != null) {
                tvMsg.setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                LinearLayout lay = ((LinearLayout) layout.findViewById(R.id.context));
                // This empties the R.id.context container before the custom view goes in. The
                // contentView must not already have a parent, or addView throws
                // IllegalStateException.
                lay.removeAllViews();
                lay.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout title_lay = (LinearLayout) layout.findViewById(R.id.propmt_title_lay);
            //if not show the title line,set the view with no bg
            if (title_lay != null && !isShowBG) {
                title_lay.setBackground(null);
            }
            //if the title is null,hide the title bar
            if (title == null) {
                // This hides the whole title bar, not only the title text view.
                title_lay.setVisibility(View.GONE);
            }
            prompt.setContentView(layout);
            return prompt;
        }
    }

    /**
     * Vertical placement used by Create. CENTER is the default; BOTTOM and TOP shift by a quarter
     * of the screen height.
     */
    public enum CUSTOM_GRAVITY {
        CENTER, BOTTOM, TOP
    }

}
