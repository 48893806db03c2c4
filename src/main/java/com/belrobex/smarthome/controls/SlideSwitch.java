/*
 * Draws a two-state switch from three bitmaps: an on or off background with a thumb on top. Touch
 * events record the finger x and a scrolling flag. Each release flips the state and notifies the
 * single registered listener. onDraw paints either the dragged thumb or the thumb resting at the
 * end for the current state, and the view always sizes itself to the on bitmap.
 */
package com.belrobex.smarthome.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrobex.smarthome.R;
import com.belrobex.smarthome.observers.interfaces.OnSwitchChangedListener;

public class SlideSwitch extends View {

    private boolean isScrolling = false; // whether the switch is move
    private int currentX; //current x
    private Bitmap mSwitch_off;
    private Bitmap mSwitch_on;
    private Bitmap mSwitch_thumb;
    private boolean switchState = true; // the switch state,the defalt is true

    private OnSwitchChangedListener onSwitchStateChanged;
    public SlideSwitch(Context context) {
        this(context,null);
    }
    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.slide_switch);
        // The switch starts on when switch_state is absent.
        switchState = ta.getBoolean(R.styleable.slide_switch_switch_state,true);
        ta.recycle();
        InitBitmap();
    }

    /**
     * init the bitmap
     */
    private void InitBitmap() {
        // get the bitmap
        mSwitch_off = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off);
        mSwitch_on = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on);
        mSwitch_thumb = BitmapFactory.decodeResource(getResources(), R.drawable.switch_slider);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //scrolling rect
        int scrollingRight = mSwitch_on.getWidth() - mSwitch_thumb.getWidth();
        //if moving the switch thumb
        if (isScrolling) {
            // The thumb's left edge is the finger x minus the thumb width, clamped to the track.
            // With an on bitmap 100 wide and a thumb 40 wide the track ends at 60, so x 50 gives
            // 10, x 30 gives 0 and x 120 gives 60.
            int left = currentX - mSwitch_thumb.getWidth();
            if(left < 0){
                left = 0;
            }else if(left > scrollingRight){
                left = scrollingRight;
            }
            // While dragging, the background still shows the state from before the drag, not the
            // thumb position.
            if (switchState) {
                canvas.drawBitmap(mSwitch_on, 0, 0, null);
            } else {
                canvas.drawBitmap(mSwitch_off, 0, 0, null);
            }
            canvas.drawBitmap(mSwitch_thumb, left, 0, null);
        } else{
            //update the state
            if (switchState) {
                canvas.drawBitmap(mSwitch_on, 0, 0, null);
                // At rest the thumb sits at the right end of the track when on and at the left
                // edge when off.
                canvas.drawBitmap(mSwitch_thumb, scrollingRight, 0, null);
            } else {
                canvas.drawBitmap(mSwitch_off, 0, 0, null);
                canvas.drawBitmap(mSwitch_thumb, 0, 0, null);
            }
        }
    }
    /**
     * The parent's measure specs are overridden, so the view is always exactly the size of the on
     * bitmap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // set the default size of the switch
        setMeasuredDimension(mSwitch_on.getWidth(), mSwitch_on.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isEnabled()){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    currentX = (int)event.getX();
                    isScrolling = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = (int)event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    isScrolling = false;
                    // The state flips on every release, however far the finger moved, so a tap and
                    // a full drag both toggle it.
                    switchState = !switchState ? true:false;
                    if(onSwitchStateChanged != null){
                        onSwitchStateChanged.onSwitchChanged(this,switchState);
                    }
                    break;
            }
        }else{
            // A disabled switch forces itself off on any touch and does not notify the listener.
            switchState = false;
        }
        invalidate();
        // Returning true consumes the gesture, so the move and up events keep arriving after the
        // down event.
        return true;
    }

    /**
     * register the switch change event
     * @param onSwitchChangedListener
     */
    public void registerOnSwitchChangedListener(OnSwitchChangedListener onSwitchChangedListener){
        // Only the first listener is kept. A later one is ignored until
        // unregisterOnSwitchChangedListener clears the slot.
        if(onSwitchStateChanged == null){
            onSwitchStateChanged = onSwitchChangedListener;
        }
    }

    /**
     * unregister the switch change event
     */
    public void unregisterOnSwitchChangedListener(){
        if(onSwitchStateChanged != null){
            onSwitchStateChanged = null;
        }
    }

    /**
     * set the switch state
     * @param on
     */
    public void setStatus(boolean on){
        // Unlike a release in onTouchEvent, this does not call the listener.
        switchState = on;
        invalidate();
    }
    public boolean getStatus(){
        return switchState;
    }
}
