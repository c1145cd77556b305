/*
 * Wraps an Android Dialog around an inflated layout with a title and two text buttons, set up
 * through chained setters that each return the same instance. The constructor only keeps the
 * context and the default display. builder() must run next: it inflates the views, wires the
 * button clicks and creates the dialog that every other method uses. The button setters store a
 * text and a listener, and the click handlers read the listener when a button is pressed, so the
 * setters work before or after show().
 */
package com.beltario.zxhq.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.zxhq.R;

public class CustomDialog {
    private Context mContext;
    /**
     * Read only in builder(), to size the window width.
     */
    private Display display;
    private Dialog dialog;
    private TextView mTitle;
    private TextView mCancel;
    private TextView mConfirm;
    /**
     * 按钮文本
     */
    private String textPositiveButton;
    private String textNegativeButton;
    /**
     * Looked up at click time, so a listener set after show() still takes effect; null means the
     * click only dismisses.
     */
    private OnClickListener onClickListenerPositiveButton;
    private OnClickListener onClickListenerNegativeButton;

    public CustomDialog(Context context){
        mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }


    /**
     * 根据屏幕宽度创建Dialog
     */
    public CustomDialog builder() {
        // Inflated with no parent; setContentView below makes the dialog window its container.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_dialog_layout, null);
        mTitle = view.findViewById(R.id.title);
        mCancel = view.findViewById(R.id.tv_cancel);
        mConfirm = view.findViewById(R.id.tv_confirm);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener from setNegativeButton, the button just closes the dialog.
                if (onClickListenerNegativeButton != null) {
                    onClickListenerNegativeButton.onClick(CustomDialog.this,v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener from setPositiveButton, the button just closes the dialog.
                if (onClickListenerPositiveButton != null) {
                    onClickListenerPositiveButton.onClick(CustomDialog.this, v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Created after the click listeners are attached, which is fine because they only touch
        // this field when a button is clicked.
        dialog = new Dialog(mContext, R.style.custom_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // The width is five sevenths of the display width in pixels.
        params.width = 5 * (display.getWidth()) / 7;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Outside touches do not close the dialog by default; setCanceledOnTouchOutside can change
        // this after builder().
        dialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public CustomDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * title边距
     */
    public CustomDialog setTitleMargin(int left, int top, int right, int bottom) {
        // The cast requires the title's layout params to be LinearLayout params; the margins are
        // in pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        mTitle.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * 设置标题文本
     */
    public CustomDialog setTitleText(String str) {
        mTitle.setText(str);
        return this;
    }

    /**
     * 设置标题文本大小
     */
    public CustomDialog setTitleSize(int size) {
        // TextView.setTextSize with one argument treats the size as scaled pixels (sp).
        mTitle.setTextSize(size);
        return this;
    }

    /**
     * 设置标题文本颜色
     */
    public CustomDialog setTitleTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * 设置肯定按钮文本以及监听事件
     */
    public CustomDialog setPositiveButton(int resid, OnClickListener listener) {
        // The resource id is resolved now; if it yields an empty string, the confirm label from
        // resources is shown instead.
        this.textPositiveButton = mContext.getString(resid);
        // Null or empty text falls back to the confirm string, while the field keeps the text as
        // passed.
        mConfirm.setText(TextUtils.isEmpty(textPositiveButton)? mContext.getResources().getString(R.string.confirm): textPositiveButton);
        // Passing null restores the default, where a click just dismisses the dialog.
        this.onClickListenerPositiveButton = listener;
        return this;
    }

    /**
     * 设置肯定按钮文本以及监听事件
     */
    public CustomDialog setPositiveButton(String text, OnClickListener listener) {
        this.textPositiveButton = text;
        mConfirm.setText(TextUtils.isEmpty(textPositiveButton)? mContext.getResources().getString(R.string.confirm): textPositiveButton);
        this.onClickListenerPositiveButton = listener;
        return this;
    }

    /**
     * 设置否定按钮文本以及监听事件
     *
     */
    public CustomDialog setNegativeButton(int resid,OnClickListener listener) {
        this.textNegativeButton = mContext.getString(resid);
        // Same fallback as the positive button, using the cancel string instead.
        mCancel.setText(TextUtils.isEmpty(textNegativeButton)? mContext.getResources().getString(R.string.cancel): textNegativeButton);
        this.onClickListenerNegativeButton = listener;
        return this;
    }

    public CustomDialog setNegativeButton(String text, OnClickListener listener) {
        this.textNegativeButton = text;
        mCancel.setText(TextUtils.isEmpty(textNegativeButton)? mContext.getResources().getString(R.string.cancel): textNegativeButton);
        // A null listener makes the cancel button only dismiss.
        this.onClickListenerNegativeButton = listener;
        return this;
    }

    /**
     * 设置否定按钮颜色
     */
    public CustomDialog setNegativeButtonColor(int color) {
        mCancel.setTextColor(color);
        return this;
    }

    /**
     * 设置否定按钮文本大小
     */
    public CustomDialog setNegativeButtonSize(int size) {
        mCancel.setTextSize(size);
        return this;
    }

    /**
     * 设置肯定按钮颜色
     */
    public CustomDialog setPositiveButtonColor(int color) {
        mConfirm.setTextColor(color);
        return this;
    }

    /**
     * 设置肯定按钮文本大小
     */
    public CustomDialog setPositiveButtonSize(int size) {
        mConfirm.setTextSize(size);
        return this;
    }

    public void show() {
        // Because of this check, calling show() again while the dialog is visible does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss(){
        dialog.dismiss();
    }

    /**
     * Handlers receive this wrapper rather than the platform Dialog, so they can call dismiss() on
     * it; once a listener is set, a click no longer closes the dialog by itself.
     */
    public interface OnClickListener {
        void onClick(CustomDialog dialog, View v);
    }
}
