/*
 * Both touch callbacks read one flag to decide whether the pager reacts to drags. The flag starts
 * true and can be changed at any time.
 */
package com.beltario.zxhq.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe between pages can be switched off; pages then change only in code.
 */
public class CustomViewPager extends ViewPager {
    private boolean mSlidingEnable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingEnable(boolean enable) {
        mSlidingEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, super is never called and false is returned, so child views still get
        // the touch stream.
        return mSlidingEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSlidingEnable && super.onTouchEvent(ev);
    }
}
