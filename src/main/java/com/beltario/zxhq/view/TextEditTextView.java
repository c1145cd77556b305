package com.beltario.zxhq.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * EditText that tells a listener when the back key hides the soft keyboard, so a typed value can
 * be committed then.
 */
public class TextEditTextView extends AppCompatEditText {
    private OnKeyBoardHideListener mListener;

    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees back before the keyboard does; acting on ACTION_UP gives one call per
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
            mListener.onKeyHide(keyCode, event);
        }
        // Still handed on, so the keyboard hides as usual after the listener ran.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyBoardHideListener {
        void onKeyHide(int keyCode, KeyEvent event);
    }
}
