/*
 * Gives a View inside a map marker's info window press-and-click behaviour driven by raw touch
 * events. A press starts on ACTION_DOWN, and a click is confirmed only when a delayed runnable
 * finds the press still active after the platform tap timeout. Leaving the view's bounds or
 * ACTION_CANCEL ends the press without a click. Each start and end of a press re-shows the
 * marker's info window. Subclasses receive the confirmed click through onClickConfirmed.
 */
package com.talrator.tujun2.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talrator.tujun2.util.LogUtil;
import com.fennovel.map.MyMarker;

public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener{
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    /**
     * The default Handler constructor binds to the looper of the constructing thread, so the
     * listener must be built on a thread that has one (normally the UI thread).
     */
    private final Handler handler = new Handler();
    /**
     * May stay null; every marker call below checks it first.
     */
    private MyMarker marker;
    private boolean pressed = false;


    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed){
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(MyMarker marker){
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtil.log("onTouch");
        final float X = event.getX();
        final float Y = event.getY();
        // Any touch outside 0..width and 0..height of the view cancels a pending press, whatever
        // the action is.
        if ((X < 0) || (X > view.getWidth()) || (Y < 0) || (Y > view.getHeight())){
            endPress();
        }else{
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    // Example: DOWN at t=0 posts the runnable. If UP arrives before the tap
                    // timeout, a second copy is posted. The first run ends the press and fires the
                    // click, and the second finds pressed false and does nothing, so only one
                    // click is reported.
                    handler.postDelayed(performClickRunnable, ViewConfiguration.getTapTimeout());
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(performClickRunnable, ViewConfiguration.getTapTimeout());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
            }
        }
        // Returns false so the event is not consumed and still reaches other handlers.
        return false;
    }

    private void startPress(){
        if(!pressed){
            pressed = true;
            // Drops any click still scheduled from an earlier gesture so it cannot fire for this
            // new press.
            handler.removeCallbacks(performClickRunnable);
            if (marker != null){
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Returns true only when a press was active, and the runnable uses that as the condition for
     * confirming a click.
     */
    private boolean endPress(){
        if (pressed){
            this.pressed = false;
            handler.removeCallbacks(performClickRunnable);
            if (marker != null){
                marker.showInfoWindow();
            }
            return true;
        }else{
            return false;
        }
    }

    private final Runnable performClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()){
                onClickConfirmed(view, marker);
            }
        }
    };

    protected abstract void onClickConfirmed(View infoWindow, MyMarker marker);
}
