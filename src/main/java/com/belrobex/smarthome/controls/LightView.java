/*
 * Draws a single light as a custom View: one of two bitmaps is read from the smart_light styleable
 * attributes, and isOpen chooses which one is drawn, with a white number centred over it.
 * setLayoutParams forces the view to the on-bitmap's size and recomputes the text baseline. Until
 * setLayoutParams runs, panel_width and panel_height are zero, so onDraw places the text at x 0
 * with the baseline from the zero-height calculation.
 */
package com.belrobex.smarthome.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrobex.smarthome.R;

public class LightView extends View {
	private Paint lightPaint; 
	// 存图  
	Bitmap light_off_bg, light_on_bg;  
	private float panel_width,panel_height,textbaseY;
	private String lightNumber;
	private boolean isOpen;
	
	public LightView(Context context) {  
        this(context, null);  
    }  
  
    public LightView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        
        textbaseY = 0;
        isOpen = false;
        
        // The TypedArray must be recycled once it has been read, which the constructor does after
        // the try block.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.smart_light);
        Drawable light_on_drawable = attributes.getDrawable(R.styleable.smart_light_light_icon);
        Drawable light_off_drawable = attributes.getDrawable(R.styleable.smart_light_light_icon_off);
        
        try {  
        	lightNumber = attributes.getString(R.styleable.smart_light_light_text);
            // Each drawable must be a BitmapDrawable. A failed cast or a missing attribute is
            // logged under the tag "pude" and leaves that bitmap null.
            light_off_bg = ((BitmapDrawable) light_off_drawable).getBitmap();
            
            light_on_bg = ((BitmapDrawable) light_on_drawable).getBitmap();  
        } catch (Exception e) {  
        	Log.i("pude", e.getMessage());
        } 
        attributes.recycle();
        init();
    }  
    
    /**
     * The baseline centres the text vertically in panel_height. With height 40, top -13 and bottom
     * 3: fontHeight 16, baseline 40 - 12 - 3 = 25. It is computed at construction and again when
     * setLayoutParams sets panel_height.
     */
    private void init()
    {
    	lightPaint = new Paint();
    	lightPaint.setTextSize(14);
    	lightPaint.setTypeface(Typeface.DEFAULT);
    	lightPaint.setColor(Color.WHITE);
    	lightPaint.setTextAlign(Paint.Align.CENTER);
    	
    	Paint.FontMetrics fontM = lightPaint.getFontMetrics();
    	float fontHeight = fontM.bottom - fontM.top;
    	textbaseY = panel_height - (panel_height - fontHeight) / 2 - fontM.bottom;
    }
    
    /**
     * Whatever width and height the caller passes are replaced with the on-bitmap's size. init
     * runs before super, so the baseline already matches the new height when the view is laid out.
     */
    @Override  
    public void setLayoutParams(ViewGroup.LayoutParams params) {
    	params.width = light_on_bg.getWidth();  
    	params.height = light_on_bg.getHeight();  
    	panel_height = params.height;
    	panel_width = params.width;
    	init();
    	super.setLayoutParams(params);  
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        return super.onTouchEvent(event);
    }
    
    /**
     * An empty string is ignored and the previous number is kept; a null argument throws
     * NullPointerException from isEmpty.
     */
    public void setLightNumber(String number)
	  {
		  if(false == number.isEmpty())
			  lightNumber = number;
	  }
    
    @Override
    protected void onDraw(Canvas canvas){
    	super.onDraw(canvas);
    	if(isOpen)
    	{
    		DrawBitmap(canvas,null, null,light_on_bg);
    	}
    	else
    	{
    		DrawBitmap(canvas,null, null,light_off_bg);
    	}
    	
    	// The x of panel_width/2 centres the text because init sets Paint.Align.CENTER.
    	canvas.drawText(lightNumber, panel_width/2, textbaseY, lightPaint);
    }
 
/**
 * Null src draws the whole bitmap, and null dst places it at the origin at natural size. Drawing
 * errors are swallowed.
 */
public void DrawBitmap(Canvas canvas,Rect src, Rect dst,Bitmap bBitmap){
		
		try{
			if(dst == null)
			{
				dst = new Rect(0,0,bBitmap.getWidth(),bBitmap.getHeight());
			}
			canvas.drawBitmap(bBitmap, src, dst, new Paint());
		}catch(Exception ex){
		}
	}
}
