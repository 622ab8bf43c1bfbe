package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * SeekBar that keeps a drag for itself. From press to release, parents cannot intercept the drag
 * and the reader's gestures are off.
 */
public class MoveConflictSeekBar extends SeekBar {

    public MoveConflictSeekBar(Context context) {
        super(context);
        initView();
    }

    public MoveConflictSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MoveConflictSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Turns off reader gestures and parent interception on press. This stops a horizontal
            // drag from turning into a page turn or scroll.
            case MotionEvent.ACTION_DOWN:
                //禁止独写器手势
                PluginRely.enableGesture(false);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Requested again on each move, so the parent keeps passing moves to this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                //恢复独写器手势
                PluginRely.enableGesture(true);
                break;
            // Cancel and outside undo the same changes as ACTION_UP. Otherwise reader gestures
            // would stay disabled after the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                getParent().requestDisallowInterceptTouchEvent(false);
                //恢复独写器手势
                PluginRely.enableGesture(true);
                break;

            default:
                break;
        }
        boolean handled = super.onTouchEvent(event);
        if (!handled && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The press was refused, so no release or cancel will follow; undo the press changes now.
            getParent().requestDisallowInterceptTouchEvent(false);
            PluginRely.enableGesture(true);
        }
        return handled;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }
}
