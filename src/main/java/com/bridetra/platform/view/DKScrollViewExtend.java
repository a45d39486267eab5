/*
 * A ScrollView that leaves every gesture to its children and scrolls only from events that reach
 * it directly.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，修改onInterceptTouchEvent事件监听：
 * Action_down、Action_cancel ：调用super.onTouchEvent方法，使scrollview正常执行onTouchEvent方法，
 * 事件本身不拦截。
 */
public class DKScrollViewExtend extends ScrollView {

    public DKScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DKScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every action returns false, so this view never takes a move from a child that consumes it.
     * Scrolling happens only through onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //根据action对手势进行处理
        switch (ev.getAction()) {
            // 接收到down事件，调用一次super.onTouchEvent(ev)方法，以便scrollview内部对down事件进行处理。
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                return false;
            // 接收到cancel事件，调用super.onTouchEvent(ev)方法，以便scrollview内部对cancel事件进行处理。
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                return false;
            // 其余事件不拦截
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * Returning true for every event keeps this view as the target once a down reaches it, so the
     * later move and up events arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }

}
