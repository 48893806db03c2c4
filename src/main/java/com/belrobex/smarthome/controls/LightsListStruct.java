/*
 * Groups LightControl objects that act as one unit. Merge state and position are applied to every
 * member, while drawing, light status and getLight use only the first element. Those three calls
 * therefore need a non-empty list, or they throw IndexOutOfBoundsException. The three public flags
 * are only initialised here.
 */
package com.belrobex.smarthome.controls;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class LightsListStruct
{
	public List<LightControl> lightLst = new ArrayList<LightControl>();
	public boolean isSelected;
	public boolean isBreakUp;
	public boolean isCollision;
	
	public LightsListStruct()
	{
		isSelected = false;
		isBreakUp = false;
		isCollision = false;
	}
	
	public LightControl getLight()
	{
		return lightLst.get(0);
	}

	public void setMergeState(LightControl.MergeStatus status)
	{
		for(LightControl light : lightLst)
		{
			light.setMergeState(status);
		}
	}

	public void setPosition(float x, float y)
	{
		for(LightControl light : lightLst)
		{
			light.setPosition(x,y);
		}
	}
	
	public void draw(Canvas canvas)
	{
		lightLst.get(0).draw(canvas);
	}

	public void setLightStatus(LightControl.LightStatus status)
	{
		lightLst.get(0).setLightStatus(status);
	}
}
