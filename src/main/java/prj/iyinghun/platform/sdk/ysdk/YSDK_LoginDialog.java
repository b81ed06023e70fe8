/*
 * Builds the channel's login dialog in code. The Builder gathers the QQ and WeChat click
 * listeners, a cancel listener and the cancelable flag, then create() lays out two buttons in a
 * vertical LinearLayout. Each button forwards its click to its listener with the dialog and a
 * button constant.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The channel's login dialog: a QQ button (android.R.id.button1) and a WeChat button
 * (android.R.id.button2).
 */
public class YSDK_LoginDialog extends Dialog {

    /**
     * The constructor is private, so dialogs come only from Builder.create().
     */
    private YSDK_LoginDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener qqLoginListener;
        private DialogInterface.OnClickListener wxLoginListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQqLoginListener(DialogInterface.OnClickListener listener) {
            this.qqLoginListener = listener;
            return this;
        }

        public Builder setWxLoginListener(DialogInterface.OnClickListener listener) {
            this.wxLoginListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Every create() call makes a new dialog, using the listeners set up to that point.
         */
        public YSDK_LoginDialog create() {
            final YSDK_LoginDialog dialog = new YSDK_LoginDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(button(dialog, android.R.id.button1, "QQ登录", qqLoginListener));
            layout.addView(button(dialog, android.R.id.button2, "微信登录", wxLoginListener));
            dialog.setContentView(layout);
            dialog.setTitle("登录");
            // With cancelable true, back or an outside touch cancels the dialog, which calls
            // onCancelListener.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }

        /**
         * A click does not dismiss the dialog. The listener gets the dialog so it can close it.
         */
        private Button button(final DialogInterface dialog, final int id, String text, final DialogInterface.OnClickListener listener) {
            Button button = new Button(context);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // QQ (button1) is reported as BUTTON_POSITIVE and WeChat as
                        // BUTTON_NEGATIVE. A button with no listener does nothing.
                        listener.onClick(dialog, id == android.R.id.button1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            return button;
        }
    }
}
