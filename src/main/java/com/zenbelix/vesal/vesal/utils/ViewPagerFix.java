/*
 * Catches the IllegalArgumentException that ViewPager's own touch handling can throw, logs its
 * message through L.e and reports the event as not handled. The exception then stops at this view
 * and does not propagate to whoever dispatched the touch.
 */
package com.zenbelix.vesal.vesal.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Swallows the "pointerIndex out of range" error that zoomable pages cause in ViewPager.
 */
public class ViewPagerFix extends ViewPager {

    public ViewPagerFix(Context context) {
        super(context);
    }

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            L.e("ViewPagerFix", "onInterceptTouchEvent: " + e.getMessage());
            // False means the pager does not take the gesture from its child page, so the child
            // keeps receiving the rest of the events.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            L.e("ViewPagerFix", "onTouchEvent: " + e.getMessage());
            // False reports the event as unconsumed, so the pager gets no further events of this
            // gesture.
            return false;
        }
    }
}
