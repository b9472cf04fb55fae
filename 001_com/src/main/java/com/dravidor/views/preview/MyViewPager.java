/*
 * A ViewPager whose three touch entry points run the standard handling inside try/catch. Any
 * Exception thrown there is swallowed and the event is reported as not handled by returning false.
 * Nothing is logged, so a gesture that fails simply has no effect.
 */
package com.dravidor.views.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{
    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setCanTouch(boolean canScroll){
    }


    /**
     * result starts false, so a swallowed exception reports the event as not dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        }
        catch (Exception e){

        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        }
        catch (Exception e){

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        }
        catch (Exception e){

        }
        return result;
    }
}
