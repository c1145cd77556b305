/*
 * Builds an alert dialog entirely in code: Builder collects the message, up to two button texts,
 * their colours, sizes and listeners, and the touch-outside flag, and build() turns them into a
 * new view tree each time it is called. The tree is a vertical layout holding the message, then a
 * horizontal divider and a button row only if at least one button text is set. Whether both
 * buttons exist decides their background drawables and whether a vertical divider sits between
 * them. A button click goes to its listener, or dismisses the dialog when no listener was given.
 * All sizes in dp are converted to pixels with the screen density.
 */
package com.wc.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An iOS-style alert: a message above one or two buttons (negative left, positive right), on the
 * IosDialog style and drawables. Built in code through Builder.
 */
public class IosDialog extends Dialog {

    /**
     * The R.style.IosDialog theme is applied here, so every dialog that build() creates gets it.
     */
    public IosDialog(Context context) {
        super(context, R.style.IosDialog);
    }

    /** Called when a button is pressed; v is the button. The dialog stays open until dismissed. */
    public interface OnClickListener {
        void onClick(IosDialog dialog, View v);
    }

    /**
     * Each setter only stores a value and returns this for chaining; nothing reaches a view until
     * build(), so setters called after build() do not change a dialog already built.
     */
    public static class Builder {
        private final Context context;
        private String message;
        private int messageColor = Color.BLACK;
        /**
         * Message and button sizes are in sp, since build() and button() apply them with
         * COMPLEX_UNIT_SP.
         */
        private int messageSize = 16;
        private String negativeText;
        private int negativeColor = 0xFF007AFF;
        private int negativeSize = 17;
        /**
         * A null listener does not hide the button; it makes a tap dismiss the dialog instead.
         */
        private OnClickListener negativeListener;
        private String positiveText;
        private int positiveColor = 0xFF007AFF;
        private int positiveSize = 17;
        private OnClickListener positiveListener;
        /**
         * Passed unchanged to setCanceledOnTouchOutside in build(); true unless the caller turns
         * it off.
         */
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        /** Text size in sp. */
        public Builder setMessageSize(int size) {
            this.messageSize = size;
            return this;
        }

        /**
         * A null text leaves the negative button, and the middle divider, out of the dialog
         * altogether; the listener is then never used.
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder setNegativeButtonSize(int size) {
            this.negativeSize = size;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setPositiveButtonSize(int size) {
            this.positiveSize = size;
            return this;
        }

        public Builder setDialogCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Views are added in a fixed order, message first and then the optional button row, so the
         * message always sits above the buttons.
         */
        public IosDialog build() {
            IosDialog dialog = new IosDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundResource(R.drawable.ios_dialog_bg);

            TextView msg = new TextView(context);
            msg.setText(message);
            msg.setTextColor(messageColor);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
            msg.setGravity(Gravity.CENTER);
            msg.setPadding(dp(16), dp(24), dp(16), dp(24));
            root.addView(msg);

            // With only one text set, that button gets the single dialog_button background and
            // fills the row; with both, the negative one goes left and the positive one goes
            // right.
            boolean both = negativeText != null && positiveText != null;
            // With no button text at all, the dialog holds only the message and no dividers.
            if (negativeText != null || positiveText != null) {
                // The divider is 1 pixel tall, not 1 dp, because line() passes its arguments
                // straight to the layout params.
                root.addView(line(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                if (negativeText != null) {
                    buttons.addView(button(dialog, negativeText, negativeColor, negativeSize, negativeListener,
                            both ? R.drawable.dialog_left_button : R.drawable.dialog_button));
                }
                // The vertical divider is added between the two buttons, so the row reads
                // negative, divider, positive.
                if (both) {
                    buttons.addView(line(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (positiveText != null) {
                    buttons.addView(button(dialog, positiveText, positiveColor, positiveSize, positiveListener,
                            both ? R.drawable.dialog_right_button : R.drawable.dialog_button));
                }
                root.addView(buttons);
            }
            // The content is 270 dp wide; at a density of 2.0 that is 270 * 2.0 + 0.5 = 540.5,
            // truncated to 540 px, and the height wraps the content.
            dialog.setContentView(root, new ViewGroup.LayoutParams(dp(270), ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Width 0 with weight 1 lets a single button take the whole row and two buttons share the
         * width equally, after the 1 px divider takes its own width; the height is fixed at 44 dp.
         */
        private TextView button(final IosDialog dialog, String text, int color, int size,
                                final OnClickListener listener, int background) {
            TextView b = new TextView(context);
            b.setText(text);
            b.setTextColor(color);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            b.setGravity(Gravity.CENTER);
            b.setBackgroundResource(background);
            b.setLayoutParams(new LinearLayout.LayoutParams(0, dp(44), 1));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the dialog as well as the clicked view, so it has to call
                    // dismiss itself when the dialog should close.
                    if (listener != null) {
                        listener.onClick(dialog, v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return b;
        }

        /**
         * Width and height are raw pixels or layout constants such as MATCH_PARENT, and they are
         * not converted from dp.
         */
        private View line(int width, int height) {
            View v = new View(context);
            v.setBackgroundColor(0xFFD5D5D5);
            v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            return v;
        }

        private int dp(float value) {
            // Adding 0.5 before the cast rounds to the nearest pixel for positive values: dp(1) at
            // density 1.5 gives 1.5 + 0.5 = 2.0, so 2 px, and dp(16) at density 2.75 gives 44.5,
            // truncated to 44.
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
