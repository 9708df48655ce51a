/*
 * Turns a long press into a repeating action. The long-click listener set in the constructor posts
 * mRepeat, which calls the repeat listener and posts itself again every 100 ms while the button
 * stays pressed. Detaching from the window removes any pending post.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that, once long-pressed, repeats its action every REPEAT_INTERVAL ms while it is held.
 */
public class LongClickButton extends Button {

    public interface LongClickRepeatListener {
        void repeatAction();
    }

    private static final long REPEAT_INTERVAL = 100;

    private LongClickRepeatListener mRepeatListener;

    /**
     * A repeat listener must be set before the first long press reaches run. Once the finger
     * lifts, isPressed is false, and the chain stops because it is not posted again.
     */
    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            // stops as soon as the finger leaves the button
            if (isPressed()) {
                mRepeatListener.repeatAction();
                postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public LongClickButton(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Removing the pending post first keeps a second long press from starting a
                // second, parallel chain of repeats.
                removeCallbacks(mRepeat);
                post(mRepeat);
                // Returning true consumes the long press, so no ordinary click follows when the
                // finger lifts.
                return true;
            }
        });
    }

    public void setLongClickRepeatListener(LongClickRepeatListener pListener) {
        mRepeatListener = pListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mRepeat);
        super.onDetachedFromWindow();
    }
}
