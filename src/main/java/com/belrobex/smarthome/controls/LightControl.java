/*
 * Models one light on a drag-and-drop canvas: it copies the device's short address and MAC from a
 * DeviceDiscovery.DeviceType, then draws one of six bitmaps chosen by merge status (Single or
 * Multiple) and light status. Width and height always come from the bitmap the current statuses
 * select, so hit tests, collision checks and position conversions depend on the statuses set
 * before them. Changing either status can change the size, so a later setPosition gives a
 * different corner. Level, switch state and colour are only stored and returned here.
 */
package com.belrobex.smarthome.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.belrobex.smarthome.communication.net.DeviceDiscovery;

public class LightControl 
{
	Bitmap bmp_single_selected_;
	Bitmap bmp_single_unselected_;
	Bitmap bmp_multiple_selected_;
	Bitmap bmp_multiple_unselected_;
	Bitmap bmp_multiple_off_;
	Bitmap bmp_single_off_;
	
	public enum LightStatus
	{
		Selected,
		UnSelected,
		Off,
	}
	
	public enum MergeStatus
	{
		Single,
		Multiple,
	}
	
	LightStatus light_status_= LightStatus.UnSelected;
	MergeStatus merge_status_= MergeStatus.Single;
	
	Paint paint_text_;
	float x_,y_;
	String text_="";
	byte[] addr_ = new byte[2];
	byte[] mac_ = new byte[8];
	byte level_ = 0x0d;
	boolean ison_ = true;
	int color_;
	boolean removeable_ = false;
	
	/**
	 * The small bitmaps become the Single images and the big ones the Multiple images. dt.Addr may
	 * hold at most 2 bytes and dt.Mac at most 8, or the copy loops throw
	 * ArrayIndexOutOfBoundsException; shorter arrays leave the trailing bytes zero.
	 */
	public LightControl(DeviceDiscovery.DeviceType dt,Bitmap small_light_selected,Bitmap small_light_unselected,Bitmap small_light_off,Bitmap big_light_selected,Bitmap big_light_unselected,Bitmap big_light_off,float fontSize)
	{
		int pos =-1;
		for (byte a:dt.Addr)
			addr_[++pos]=a;
		pos =-1;
		for (byte m:dt.Mac)
			mac_[++pos]=m;
		
		bmp_multiple_off_ = big_light_off;
		bmp_multiple_unselected_ = big_light_unselected;
		bmp_multiple_selected_ = big_light_selected;
		
		bmp_single_off_ = small_light_off;
		bmp_single_selected_ = small_light_selected;
		bmp_single_unselected_ = small_light_unselected;
		
		
		paint_text_= new Paint();
		paint_text_.setColor(Color.BLUE);
		paint_text_.setTextSize(fontSize);
	
	}

	
	public void setRemoveable(boolean r)
	{
		removeable_ = r;
	}
	public boolean getRemoveable()
	{
		return removeable_;
	}
	
	public void draw(Canvas canvas)
	{
		if (merge_status_ == MergeStatus.Single)
		{
			if ( light_status_ == LightStatus.Selected)
				canvas.drawBitmap(bmp_single_selected_, x_, y_, null);
			else if ( light_status_ == LightStatus.UnSelected)
				canvas.drawBitmap(bmp_single_unselected_, x_, y_, null);
			else if ( light_status_ == LightStatus.Off)
				canvas.drawBitmap(bmp_single_off_, x_, y_, null);
		}
		else
		{
			if ( light_status_ == LightStatus.Selected)
				canvas.drawBitmap(bmp_multiple_selected_, x_, y_, null);
			else if ( light_status_ == LightStatus.UnSelected)
				canvas.drawBitmap(bmp_multiple_unselected_, x_, y_, null);
			else if ( light_status_ == LightStatus.Off)
				canvas.drawBitmap(bmp_multiple_off_, x_, y_, null);
		}

		// The number label is drawn only for single lights and is centred horizontally; its
		// baseline sits at the bitmap's vertical middle. With width 90, text width 20 and x_ 10,
		// the text starts at 10 + 45 - 10 = 45.
		if (merge_status_ == MergeStatus.Single)
		{
			float w = paint_text_.measureText(text_);
			float x = x_+getWidth()/2-w/2;
			float y = y_+getHeight()/2;
			canvas.drawText(text_,x,y,paint_text_);
		}
	}
	
	/**
	 * Any status other than Selected or UnSelected falls through to the Off bitmap's size.
	 * getHeight uses the same choice.
	 */
	public int getWidth()
	{
		if (merge_status_ == MergeStatus.Single)
			return (light_status_ == LightStatus.Selected)?bmp_single_selected_.getWidth():((light_status_ == LightStatus.UnSelected)?bmp_single_unselected_.getWidth():bmp_single_off_.getWidth());
		else
			return (light_status_ == LightStatus.Selected)?bmp_multiple_selected_.getWidth():((light_status_ == LightStatus.UnSelected)?bmp_multiple_unselected_.getWidth():bmp_multiple_off_.getWidth());
	}
	
	public int getHeight()
	{
		if (merge_status_ == MergeStatus.Single)
			return (light_status_ == LightStatus.Selected)?bmp_single_selected_.getHeight():((light_status_ == LightStatus.UnSelected)?bmp_single_unselected_.getHeight():bmp_single_off_.getHeight());
		else
			return (light_status_ == LightStatus.Selected)?bmp_multiple_selected_.getHeight():((light_status_ == LightStatus.UnSelected)?bmp_multiple_unselected_.getHeight():bmp_multiple_off_.getHeight());
	}
	
	/**
	 * Compares top-left corners against a box two thirds of this bitmap's size. With width 90:
	 * box_width = 180/3 = 60, so x collides when |x_ - ptx| < (60 + ptwidth) / 2.
	 */
	public  boolean isCollision(float ptx,float pty,float ptwidth,float ptheight)
	{
		int box_width = getWidth()*2/3;
		int box_height = getHeight()*2/3;
		return (Math.abs(x_-ptx)<(box_width+ptwidth)/2.0f)&&(Math.abs(y_-pty)<(box_height+ptheight)/2.0f);
	}
	
	/**
	 * The comparisons are strict, so a point exactly on an edge counts as outside.
	 */
	public boolean ptInRect(float ptx,float pty)
	{
		float left = x_;
		float top = y_;
		float right = left+getWidth();
		float bottom = top + getHeight();
		return (ptx>left)&&(ptx<right)&&(pty>top)&&(pty<bottom);
	}
	
	/**
	 * Returns the internal array itself, so writes by the caller change this control; getMac does
	 * the same. setShortAddr, by contrast, stores a clone of the caller's array.
	 */
	public byte[] getShortAddr()
	{
		return addr_;
	}
	public void setShortAddr(byte[] addr)
	{
		addr_ = addr.clone();
	}
	public byte[] getMac()
	{
		return mac_;
	}
	
	public byte getType()
	{
		return 0x01;
	}
	
	/**
	 * Each byte is masked with 0xff so negative bytes are not sign-extended, then padded to two
	 * hex digits: -1 gives "ff" and 5 gives "05". Eight bytes give 16 characters with no
	 * separators.
	 */
	public String getMacString()
	{
		String mac = "";
        for (byte a : mac_) 
        {
        	String tmp = Integer.toHexString(a&0xff);
        	if (tmp.length()<2)
        		tmp = "0"+tmp;
            mac+=tmp;
        }

        return mac;
	}
	
	/**
	 * The given point lands two thirds of the way into the bitmap. The multiplication comes before
	 * the integer division: with width 90 and x 100, x_ = 100 - 60 = 40, and width 91 also gives
	 * 182/3 = 60.
	 */
	public void setPosition(float x,float y)
	{
		int w = getWidth();
		int h = getHeight();
		x_ = x - w*2/3;
		y_ = y - h*2/3;
	}
	
	public float[] getPosition()
	{
		return new float[]{x_,y_};
	}
	
	/**
	 * Returns the bottom-centre point of the bitmap; w/2 is integer division, so width 91 adds 45.
	 */
	public float[] getPixelPosition()
	{
		int w = getWidth();
		int h = getHeight();
		return new float[]{x_+w/2,y_+h};
	}
	
	public void setText(long number)
	{
		text_ = Long.toString(number);
	}
	
	/**
	 * text_ starts as "", so this throws NumberFormatException until setText has run. Values
	 * beyond the int range are truncated by the cast.
	 */
	public int getNumber()
	{
		return (int) Long.parseLong(text_);
	}
	
	public void setMergeState(MergeStatus s)
	{
		merge_status_ = s;
	}
	
	public void setLightStatus(LightStatus status)
	{
		light_status_ = status;
	}
	
	public LightStatus getLightStatus()
	{
		return light_status_;
	}
	
	public float getX()
	{
		return x_;
	}
	
	public void setX(float x)
	{
		x_ = x;
	}
	
	public float getY()
	{
		return y_;
	}
	public void setY(float y)
	{
		y_ = y;
	}

    /**
     * Does the same arithmetic as setPosition but returns the corner without storing it.
     */
    public float[] getCorrPosition(float x,float y)
    {
        int w = getWidth();
        int h = getHeight();
        return new float[]{x-w*2/3,y-h*2/3};
    }

    public void setLevel(byte level)
    {
    	level_ = level;
    }
    public byte getLevel()
    {
    	return level_;
    }
    
    public void setSwitchStatus(boolean ison)
    {
    	ison_ = ison;
    }
    
    public boolean isOn()
    {
    	return ison_;
    }
    
    public void setColor(int color)
    {
    	color_ = color;
    }
    
    public int getColor()
    {
    	return color_;
    }
}
