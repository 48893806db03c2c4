/*
 * Implements an Android view that shows a colour panel and lets the user drag light markers over
 * it to pick a colour for each light or group of lights. On the first draw after each size change,
 * a background bitmap is built from two styled images, an HSB picture on top and a strip below,
 * and every colour reported comes from that bitmap's pixels. Lights are held in groups, and the
 * first light of each group stands for the whole group in hit tests, collision checks and
 * dragging. Touch-down selects a group and animates it, and moves sample colours, merge groups
 * that overlap and periodically send the picked colour to the registered listener. A long press on
 * the selected marker flags its group so that the next touch-down splits it back into single
 * lights.
 */
package com.belrobex.smarthome.controls;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belrobex.smarthome.R;
import com.belrobex.smarthome.communication.net.CheckDeviceStatus;
import com.belrobex.smarthome.communication.net.DeviceDiscovery;
import com.belrobex.smarthome.observers.interfaces.OnColorChangedListener;
import com.belrobex.smarthome.observers.interfaces.OnUpdateUIStatusListener;
import com.belrobex.smarthome.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ColorPickerViewPanel extends View implements View.OnLongClickListener {

	// 初始化数据
	private boolean isFirstLoad = true;
	/**
	 * Colour stops for the strip gradient; the centre stop has zero alpha, so the middle of that
	 * gradient is transparent.
	 */
	private static final int BUTTOM_RECT_LEFT_COLOR = 0xFF9EDDF0;
	private static final int BUTTOM_RECT_CENTER_COLOR = 0x00FFFFFF;
	private static final int BUTTOM_RECT_RIGHT_COLOR = 0xFFFFF1C5;

	// 对话框
	private PropmtDialog promptDialog = null;
	/**
	 * Groups of lights; getSelectedLight returns the first group whose isSelected flag is set.
	 */
	List<LightsListStruct> lightLst = new ArrayList<LightsListStruct>();
	Handler handler_ = new Handler();
	
	OnUpdateUIStatusListener onUpdateUIObser;
	ValueAnimator valueAnimator;
	
	public ColorPickerViewPanel(Context context) {
		this(context, null);
	}

	public ColorPickerViewPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Holds the panel exactly as drawn, so every getPixel call on it yields the colour under the
	 * marker on screen.
	 */
	Bitmap bmpBg = null;
	private float density = 1.0f;
	private Paint colorPanelPaint;
	private Paint colorPanelBottomPaint;
	private Shader colorPanelShader;
	private Shader colorPanelBottomShader;
	/**
	 * Last colour sampled from bmpBg, as an ARGB int; it is what the colour listener receives.
	 */
	private int pickedColor = 360;
	/**
	 * Given in dp and scaled to pixels in init(), with the compound assignment truncating the
	 * float product; at density 2.0 this becomes 70 px, and the margin on the next line becomes 40
	 * px.
	 */
	private int hueBottomRectHeight = 35;
	private int colorPanelMargin = 20;
	Bitmap bmpHSB = null;
	Bitmap bmpRectColorPanel = null;
	
	/**
	 * Layout values: colorPanelWidth and colorPanelHeiht hold the view size, and hueTopRectHeight
	 * is the y where the HSB image ends and the strip begins.
	 */
	int bmpHSBHeight = 0;
	int colorPanelWidth = 0;
	int colorPanelHeiht = 0;
	int hueTopRectHeight = 0;
	int hueTopRectWidth = 0;
	int topMargin = 0;
	/**
	 * Position of the last ACTION_DOWN; onLongClick reads it because a long click carries no
	 * coordinates of its own.
	 */
	PointF touchStartPointF = new PointF();

	private OnColorChangedListener colorChangeObser;

	public ColorPickerViewPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// init() runs first so that density and the scaled margins are ready before any measuring.
		init();
		
		// 顶部留出灯图标高度的边距
		topMargin = ((BitmapDrawable) getContext().getResources().getDrawable(
				R.drawable.big_light_selected)).getBitmap().getHeight() - 10;

		// Both attributes must resolve to bitmap drawables; otherwise the casts below throw, and
		// an absent attribute gives a null drawable.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.color_panel_attr);
		Drawable topColprPanel = ta.getDrawable(R.styleable.color_panel_attr_panel_hsb_image);
		Drawable bottomRectColorPanel = ta.getDrawable(R.styleable.color_panel_attr_panel_strip_image);
		ta.recycle();
		bmpHSB = ((BitmapDrawable) topColprPanel).getBitmap();
		bmpRectColorPanel = ((BitmapDrawable) bottomRectColorPanel).getBitmap();
		// Cached for onMeasure, which sizes the view from this image's height.
		bmpHSBHeight = bmpHSB.getHeight();
	}

	/**
	 * Registering the long-click listener here is what makes onLongClick fire during a press.
	 */
	private void init() {
		density = getContext().getResources().getDisplayMetrics().density;
		colorPanelMargin *= density;
		hueBottomRectHeight *= density;
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setOnLongClickListener(this);
	}

	private RectF hueTopRect;
	/**
	 * Renders the static background into bmpBg at the current size; onDraw calls it once after
	 * each size change.
	 */
	private void initPaintToos() {
		colorPanelPaint = new Paint();
		colorPanelBottomPaint = new Paint();

		colorPanelShader = null;
		// colorPanelShader was set to null just above, so this block runs on every call.
		if (colorPanelShader == null){ 
			// Mutable Bitmap object, which can be modified.
			bmpBg = Bitmap.createBitmap(colorPanelWidth, colorPanelHeiht, Bitmap.Config.ARGB_8888);
			bmpBg.setHasAlpha(true);
			Canvas bgCanvas = new Canvas(bmpBg);

			// 加入渐变色.
			float[] position = { 0.0f, 0.5f, 1.0f };
			int[] colors = { BUTTOM_RECT_LEFT_COLOR,
					BUTTOM_RECT_CENTER_COLOR, BUTTOM_RECT_RIGHT_COLOR };
			colorPanelBottomShader = new LinearGradient(colorPanelMargin,
					colorPanelMargin, hueTopRectWidth, colorPanelMargin,
					colors, position, Shader.TileMode.CLAMP);

			colorPanelBottomPaint.setShader(colorPanelBottomShader);

			// 绘制顶部色板.
			RectF rectTopColorPanel = new RectF(colorPanelMargin,
					topMargin, hueTopRectWidth, hueTopRectHeight);
			bgCanvas.drawBitmap(bmpHSB, null, rectTopColorPanel, null);

			// 色相色
			RectF rectBottomColorRectPanel = new RectF(colorPanelMargin,
					hueTopRectHeight, hueTopRectWidth, colorPanelHeiht);
			bgCanvas.drawBitmap(bmpRectColorPanel, null,
					rectBottomColorRectPanel, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until onSizeChanged has supplied a non-zero size.
		if (colorPanelWidth > 0 && colorPanelHeiht > 0) {
			if(isFirstLoad) {
				initPaintToos();
				isFirstLoad = false;
			}
			// 绘制背景UI.
			canvas.drawBitmap(bmpBg, 0, 0, null);

			// 绘制灯
			for (LightsListStruct lls : lightLst) {
				if (!lls.isSelected)
					lls.draw(canvas);
			}

			// 绘制选中灯，最后绘制，不被其他灯遮蔽
			LightsListStruct lls = getSelectedLight();

			if (lls != null) {
				lls.draw(canvas);
			}
		}
	}

	public LightsListStruct getSelectedLight() {
		for (LightsListStruct lls : lightLst) {
			if (lls.isSelected) {
				return lls;
			}
		}
		return null;
	}

	/**
	 * Returns the selected group's own list rather than a copy, so changes to it alter the group;
	 * returns null when no group is selected.
	 */
	public List<LightControl> getSelectedLights() {
		for (LightsListStruct lls : lightLst) {
			if (lls.isSelected) {
				return lls.lightLst;
			}
		}
		return null;
	}

	/**
	 * 设置选中的灯
	 * 
	 * @param para
	 */
	public void setSelectedLight(LightsListStruct para) {
		// The light is read before the loop, and its Selected status is set after the loop, so the
		// reset in the loop cannot overwrite it.
		LightControl lc = para.getLight();
		
		for (LightsListStruct lls : lightLst) {
			lls.isSelected = false;
			// Each group's marker is reset to Off or UnSelected according to whether its light is
			// on.
			if (!lls.getLight().isOn()) {
				lls.setLightStatus(LightControl.LightStatus.Off);
			} else {
				lls.setLightStatus(LightControl.LightStatus.UnSelected);
			}
		}
		
		para.isSelected = true;
		lc.setLightStatus(LightControl.LightStatus.Selected);
		if(onUpdateUIObser!=null)
			onUpdateUIObser.onUpdateUIStatus(lc);
	}

	/**
	 * Builds 360 fully saturated colours with the hue running downwards: index 0 holds hue 359 and
	 * index 359 holds hue 0.
	 */
	private int[] buildHueColorArray() {
		int[] hue = new int[360];

		int count = 0;
		for (int i = hue.length - 1; i >= 0; i--, count++) {
			hue[count] = Color.HSVToColor(new float[] { i, 1f, 1f });
		}

		return hue;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		colorPanelWidth = w;
		colorPanelHeiht = h;
		// With h=300 and a 70 px strip, the HSB area ends at y 230; with w=400 and a 40 px margin,
		// the right edge is at 360.
		hueTopRectHeight = h - hueBottomRectHeight;
		hueTopRectWidth = w - colorPanelMargin;
		// The background bitmap is rebuilt at the new size on the next draw.
		isFirstLoad = true;
	}

	/**
	 * 配色RECT属性SET
	 */
	private void sethueTopRect() {
		// Insets the panel by the margin on both sides and keeps its full height; a panel spanning
		// 0..400 with a 40 px margin becomes 40..360.
		RectF dRect = colorFullPanel;
		float panelSide = dRect.width() - colorPanelMargin * 2;
		float panelHeight = dRect.height();

		float left = dRect.left + colorPanelMargin;
		float right = left + panelSide;
		float top = dRect.top;
		float bottom = top + panelHeight;

		hueTopRect = new RectF(left, top, right, bottom);
	}

	private RectF colorFullPanel;

	/**
	 * Preferred width is the preferred height plus both margins; at density 2.0 that is 360 + 80 =
	 * 440 px.
	 */
	private int getPrefferedWidth() {

		return colorPanelMargin * 2 + getPrefferedHeight();

	}

	private int getPrefferedHeight() {

		return (int) (180 * density);

	}

	/**
	 * AT_MOST and EXACTLY both take the offered size as it is; only UNSPECIFIED falls back to the
	 * preferred size.
	 */
	private int chooseWidth(int mode, int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getPrefferedWidth();
		}
	}

	private int chooseHeight(int mode, int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getPrefferedHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
		int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);
		widthAllowed = chooseWidth(widthMode, widthAllowed);
		heightAllowed = chooseHeight(heightMode, heightAllowed);
		// The wanted height is the HSB image plus the strip plus the top margin, capped at the
		// allowed height: for example 400 + 70 + 50 = 520, cut to 480 if only 480 is allowed.
		int height = bmpHSBHeight + hueBottomRectHeight + topMargin;

		if (height > heightAllowed) {
			height = heightAllowed;
		}

		setMeasuredDimension(widthAllowed, height);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		LogHelper.d("ff");
		return super.onTrackballEvent(event);
	}

	/**
	 * Animates the light from its current position to the corrected and clamped target using the
	 * default ObjectAnimator duration, redrawing the view on every frame.
	 */
	protected void movePosition(LightControl lc, float x, float y) {

		try {
			float[] pos = lc.getPosition(); // 当前位置

			float[] corr_pos = lc.getCorrPosition(x, y);

			float[] new_pos = this.checkBoundary2(lc, corr_pos[0], corr_pos[1]); // new position
			x = new_pos[0];
			y = new_pos[1];

			// The property names "x" and "y" are resolved by reflection to setX and setY on
			// LightControl.
			PropertyValuesHolder propX = PropertyValuesHolder.ofFloat("x", new float[] { pos[0], x });
			PropertyValuesHolder propY = PropertyValuesHolder.ofFloat("y", new float[] { pos[1], y });

			ObjectAnimator anit = ObjectAnimator.ofPropertyValuesHolder(lc, new PropertyValuesHolder[] { propX, propY });
			anit.setInterpolator(new LinearInterpolator());
			anit.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator arg0) {
					// Only the final frame samples a colour and notifies the listener, so the
					// colour reported is the one at the position where the light comes to rest.
					if (arg0.getAnimatedFraction() == 1) {
						LightsListStruct lls = getSelectedLight();
						if (colorChangeObser != null && lls != null) {
							LightControl lc = lls.getLight();

							float[] pos = lc.getPixelPosition();
							try {
								// Clamping keeps the pixel inside the panel area, and therefore
								// inside bmpBg, before getPixel is called.
								int[] pos1 = checkBoundary2((int)pos[0], (int)pos[1]);

								pickedColor = bmpBg.getPixel(pos1[0], pos1[1]);
								colorChangeObser.onColorChanged(pickedColor, lls);
							} catch (Exception ex) {
								
								LogHelper.e("取色错误:运动函数");
								
							}
							
						}
					}

					invalidate();
				}
			});
			
			anit.start();

		} catch (Exception ex) {
			LogHelper.e(ex);
		}

	}

	/**
	 * Computes a cubic Bézier from p0 to p3, using control points (lightWidth, 0) and (0,
	 * lightHeight) taken from the selected group's first light, so it expects a group to be
	 * selected. At t=0.5 the weights are 0.125, 0.375, 0.375 and 0.125; at t=1 the result is p3,
	 * where the colour is sampled and reported.
	 */
	TypeEvaluator<PointF> evaluator = new TypeEvaluator<PointF>() {
		public PointF evaluate(float t, PointF p0, PointF p3) {
			float oneMinusT = 1.0f - t;
			PointF point = new PointF();
			LightsListStruct lls = getSelectedLight();
			LightControl lc = lls.lightLst.get(0);
			PointF p1 = new PointF();
			p1.set(lc.getWidth(), 0);
			PointF p2 = new PointF();
			p2.set(0, lc.getHeight());

			point.x = oneMinusT * oneMinusT * oneMinusT * p0.x + 3 * oneMinusT * oneMinusT * t * p1.x + 3 * oneMinusT * t
					* t * p2.x + t * t * t * p3.x;
			point.y = oneMinusT * oneMinusT * oneMinusT * p0.y + 3 * oneMinusT * oneMinusT * t * p1.y + 3 * oneMinusT * t
					* t * p2.y + t * t * t * p3.y;
			
			if(t==1&&colorChangeObser!=null &&lc!=null){
				
				pickedColor = bmpBg.getPixel((int) point.x, (int) point.y);
				colorChangeObser.onColorChanged(pickedColor, lls);
			}

			return point;
		}
	};

	/**
	 * The counters throttle the work done during a drag: collisions are checked on every 15th move
	 * and the colour is sent on every 20th. canMove is cleared by a merge, which stops the drag
	 * until the next touch-down.
	 */
	int moveCounter = 0;
	int sendColorCounter = 0;
	boolean canMove = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when there are no lights means the view receives no further events for
		// this gesture.
		if (lightLst.isEmpty())
			return false;
		else {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				touchStartPointF.x = x;
				touchStartPointF.y = y;
				moveCounter = 0;
				sendColorCounter = 0;
				canMove = true;
				LightsListStruct touched = null;
				// Groups are hit-tested in list order without a break, so when markers overlap the
				// last matching group is selected.
				for (LightsListStruct lls : lightLst) {
					// 只检测每组的第一个灯
					Iterator<LightControl> iterator = lls.lightLst.iterator();
					if (iterator.hasNext()) {
						LightControl lc = iterator.next();
						if (lc.ptInRect(x, y)) {
							touched = lls;
							try {
								// Sampling here uses the selection made before this touch; any
								// exception is swallowed and leaves pickedColor unchanged.
								getColorIfNeeded(x, y);
							} catch (Exception ex) {
							}

						}
					}

				}

				if (touched != null) {
					setSelectedLight(touched);
				}
				
				// The tip dialog is shown when no group is selected after the hit test.
				if (getSelectedLights() == null)
					makePromptDlg();
				moveLightIfNeeded(x, y);
				break;

			case MotionEvent.ACTION_MOVE:
				LightsListStruct lls = getSelectedLight();
				
				// When no group is selected, the sampling below throws and the exception is
				// ignored; the counters still advance.
				if (lls == null || lls.getLight().isOn()
						|| lls.getLight().getLevel() != 0)
				{
					
					try {
						getColorIfNeeded(x,y);

					} catch (Exception ex) {
					}

					moveCounter++;

					if (moveCounter >= 15) {
						moveCounter = 0;

						collisionIfNeeded();
					}

					sendColorCounter++;
					
					if (sendColorCounter >= 20) {
						sendColorCounter = 0;
						if (canMove && colorChangeObser != null) {
							if(lls!=null)
								colorChangeObser.onColorChanged(pickedColor, lls);
						}

					}
				}
				break;

			case MotionEvent.ACTION_UP:

				break;
			default:
				break;
			}

			// This runs after every action, including ACTION_UP: while canMove holds and the
			// selected light is on, the group is placed at the clamped touch point.
			boolean update = this.canMove;
			LightsListStruct lls = getSelectedLight();
			if (update && lls != null && lls.getLight().isOn()) {
				LightControl lc = lls.lightLst.get(0);

				float[] pos = checkBoundary(lc, x, y);
				lls.setPosition(pos[0], pos[1]);
			}

			if (update)
				this.invalidate();
			// The call reaches View's own handling, which detects the long press that triggers
			// onLongClick.
			return super.onTouchEvent(event);
		}
	}

	void makePromptDlg() {
		// The dialog is built once and reused; its OK button only dismisses it.
		if (promptDialog == null) {
			PropmtDialog.Builder builder = new PropmtDialog.Builder(
					getContext());
			builder.setTitle(R.string.dialog_bold_title);

			builder.setMessage(R.string.color_panel_tips_select_light);

			builder.setOkButton(R.string.global_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							promptDialog.dismiss();
						}
					});

			builder.setCustomGravity(PropmtDialog.CUSTOM_GRAVITY.TOP);

			promptDialog = builder.Create();
			promptDialog.setCanceledOnTouchOutside(false);
		}
		promptDialog.show();
	}

	/**
	 * The x offset w/3 - (2w/3 - w/2) reduces to w/6. With w=60, h=90, margin 40, width 400,
	 * height 300 and topMargin 50, x is clamped to 50..370 and y to 20..269.
	 */
	float[] checkBoundary(LightControl lc, float x, float y) {
		float w = lc.getWidth();
		float h = lc.getHeight();

		float x1 = colorPanelMargin;
		float y1 = this.topMargin;

		float x2 = this.colorPanelWidth - colorPanelMargin;
		float y2 = this.colorPanelHeiht;

		x1 = x1 + 1.0f * w / 3 - (2.0f * w / 3 - w / 2);
		y1 = y1 - 1.0f * h / 3;

		x2 = x2 + 1.0f * w / 3 - (2.0f * w / 3 - w / 2);
		y2 = y2 - (1.0f * h / 3 + 1);

		x = x < x1 ? x1 : x;
		x = x > x2 ? x2 : x;

		y = y < y1 ? y1 : y;
		y = y > y2 ? y2 : y;

		return new float[] { x, y };
	}
	
	/**
	 * Allows the light to extend half its width past each side and its full height above the top.
	 * With the same sizes, x is clamped to 10..330 and y to -40..210. The upper clamp runs last,
	 * so it wins when the range is inverted.
	 */
	float[] checkBoundary2(LightControl lc, float x, float y) {
		float w = lc.getWidth();
		float h = lc.getHeight();

		float x1 = colorPanelMargin;
		float y1 = this.topMargin;

		float x2 = this.colorPanelWidth - colorPanelMargin;
		float y2 = this.colorPanelHeiht;

		x = x < x1 - w/2 ? x1 - w/2 : x;
		if(x + w/2 > x2)
			x = x2 - w/2;
		

		y = y < y1 - h? y1 - h : y;
		if(y + h > y2)
			y = y2 - h;

		return new float[] { x, y };
	}
	
	/**
	 * Keeps a one-pixel inset so the result is always a valid getPixel coordinate; with margin 40,
	 * width 400, height 300 and topMargin 50, this gives x 41..359 and y 51..299.
	 */
	int[] checkBoundary2(int x, int y) {
		int x1 = colorPanelMargin + 1;
		int y1 = topMargin + 1;
		
		int x2 = colorPanelWidth - colorPanelMargin - 1;
		int y2 = colorPanelHeiht - 1;
		
		x = x < x1 ? x1 : x;
		x = x > x2 ? x2 : x;
		
		y = y < y1 ? y1 : y;
		y = y > y2 ? y2 : y;
		
		return new int[] {x, y};
	}
	

	/**
	 * Acts only when the selected group's first light is on.
	 */
	void moveLightIfNeeded(float x, float y) {
		LightsListStruct lls = getSelectedLight();

		if (lls != null && lls.getLight().isOn()) {

			// A group flagged by a long press is split: every light except the first gets its own
			// new UnSelected group at the first light's position, and then the first light moves
			// to the touch point.
			if (lls.isBreakUp) {
				lls.isBreakUp = false;

				Iterator<LightControl> iter = lls.lightLst.iterator();
				
				float x1 = lls.lightLst.get(0).getX();
				float y1 = lls.lightLst.get(0).getY();
				
				while (iter.hasNext()) {
					LightControl light = iter.next();
					// Only later elements are removed, so element 0 stays the same object
					// throughout this comparison.
					if (light != lls.lightLst.get(0)) {
						LightsListStruct lls2 = new LightsListStruct();
						light.setX(x1);
						light.setY(y1);
						light.setLightStatus(LightControl.LightStatus.UnSelected);
						lls2.lightLst.add(light);
						lightLst.add(lls2);
						// Removing through the iterator avoids a ConcurrentModificationException
						// on the group's list.
						iter.remove();
					}
				}

				lls.setMergeState(LightControl.MergeStatus.Single);
				lls.isCollision = false;
				
				LightControl lc = lls.lightLst.get(0);
				
				movePosition(lc, x, y);
				
			} else {
				LightControl lc = lls.lightLst.get(0);
				
				if (lc != null) {
					// Touching the marker itself does not move it; only a touch outside it starts
					// the animation.
					if (!lc.ptInRect(x, y)) {
						movePosition(lc, x, y);
					}
				}
			}
		}
	}

	/**
	 * Tests the selected group's first light against the first light of every other group.
	 */
	void collisionIfNeeded() {
		boolean isCollision = false;
		LightsListStruct ll = getSelectedLight();

		if (ll != null) {

			LightControl lc = ll.lightLst.get(0);
			List<LightControl> lstTmp = new ArrayList<LightControl>();
			LightsListStruct target = null;

			for (LightsListStruct lls : lightLst) {
				// 只检测每组的第一个灯
				Iterator<LightControl> iterator1 = lls.lightLst.iterator();
				if (iterator1.hasNext()) {
					LightControl lc1 = iterator1.next();
					if (lc1 != lc) {
						float[] pos = lc1.getPosition();
						// On the first overlap, the selected group is emptied and removed, and its
						// lights are appended to the hit group after the loop. The hit group
						// becomes Multiple, Selected and flagged as selected, and canMove is
						// cleared so the drag stops.
						if (lc.isCollision(pos[0], pos[1], lc1.getWidth(), lc1.getHeight())) {
							isCollision = true;
							Iterator<LightControl> it = ll.lightLst.iterator();
							while (it.hasNext()) {
								LightControl v = it.next();
								lstTmp.add(v);
							}

							ll.lightLst.clear();

							lightLst.remove(ll);

							lc1.setMergeState(LightControl.MergeStatus.Multiple);
							lls.isCollision = true;
							lls.setLightStatus(LightControl.LightStatus.Selected);
							invalidate();
							lls.isSelected = true;
							canMove = false;
							target = lls;
							// The break is needed because lightLst was just modified; advancing
							// this loop would throw a ConcurrentModificationException.
							break;
						}
					}
				}
			}

			// 如果碰撞，汇聚到被碰撞的组中
			if (isCollision) {
				for (LightControl v : lstTmp) {
					target.lightLst.add(v);
				}
				lstTmp.clear();
			}
		}
	}

	/**
	 * Always returns true. Clamping or sampling failures leave pickedColor unchanged, but
	 * correctionPosition sits outside the try, so it can still throw.
	 */
	private boolean getColorIfNeeded(float x, float y) {
		
		int[] pos = correctionPosition(x, y);
		
		try {
			
			pos = checkBoundary2(pos[0], pos[1]);
			
			pickedColor = bmpBg.getPixel(pos[0], pos[1]);
		} catch (Exception e) {

		}

		return true;
	}

	/**
	 * Shifts the touch point to the marker's sampling spot using integer arithmetic: with w=60,
	 * h=90 and a touch at (200,150), the result is (190,180). It requires a group to be selected.
	 */
	public int[] correctionPosition(float x, float y) {
		LightControl lc = getSelectedLight().lightLst.get(0);
		int tempX = (int) x;
		int tempY = (int) y;

		int w = lc.getWidth();
		int h = lc.getHeight();
		
		tempX = tempX - w * 2/3 + w/2;
		tempY = tempY - h * 2/3 + h;
		
		return new int[] { tempX, tempY };
	}

	/**
	 * Counts every light in every group, which is the same result as getLightCount.
	 */
	public int getLightSize() {
		int size = 0;
		for (LightsListStruct lls : lightLst) {
			for (LightControl light : lls.lightLst) {
				size++;
			}
		}

		return size;
	}

	/**
	 * Matches by reference, not by equality.
	 */
	public LightsListStruct getLightsListStruct(LightControl light) {

		for (LightsListStruct lls : lightLst) {
			for (LightControl lc : lls.lightLst) {
				if (light == lc) {
					return lls;
				}
			}
		}

		return null;
	}

	public void addLight(LightControl light) {
		if (light != null) {
			LightsListStruct lls = new LightsListStruct();
			lls.lightLst.add(light);
			lightLst.add(lls);
			// A new light starts as its own group, placed one light size in from the left margin
			// and from the top margin.
			light.setPosition(colorPanelMargin + light.getWidth(), topMargin + light.getHeight());
		}
	}

	/**
	 * Arrays.equals compares the MAC bytes by content.
	 */
	public boolean hasLight(byte[] mac) {
		for (LightsListStruct lls : lightLst) {
			for (LightControl lc : lls.lightLst) {
				if (Arrays.equals(lc.getMac(), mac)) {
					return true;
				}
			}
		}
		return false;
	}

	public int getLightCount() {
		int count = 0;
		for (LightsListStruct lls : lightLst) {
			count += lls.lightLst.size();
		}

		return count;
	}

	/**
	 * Returns a new flat list, but its elements are the same LightControl objects held by the
	 * groups.
	 */
	public List<LightControl> getLightList() {
		List<LightControl> list = new ArrayList<LightControl>();

		for (LightsListStruct lls : lightLst) {
			for (LightControl lc : lls.lightLst) {
				list.add(lc);
			}
		}

		return list;
	}

	public LightControl getLightControl(byte[] mac) {
		for (LightsListStruct lls : lightLst) {
			for (LightControl lc : lls.lightLst) {
				if (Arrays.equals(lc.getMac(), mac)) {
					return lc;
				}
			}
		}

		return null;
	}

	/**
	 * Together with updateLight and removeLights this forms a sweep: every light is marked
	 * removable, lights reported again have the mark cleared, and the rest are then dropped.
	 */
	public void setLightRemoveable() {
		for (LightsListStruct lls : lightLst) {
			for (LightControl lc : lls.lightLst) {
				lc.setRemoveable(true);
			}
		}
	}

	public void removeLights() {

		Iterator<LightsListStruct> iter = lightLst.iterator();
		while (iter.hasNext()) {
			LightsListStruct lls = iter.next();

			Iterator<LightControl> iter1 = lls.lightLst.iterator();
			while (iter1.hasNext()) {
				LightControl lc = iter1.next();
				if (lc.getRemoveable())
					iter1.remove();
			}

			// A group left empty is removed as well, so no group stays without its representative
			// light.
			if (lls.lightLst.size() == 0) {
				iter.remove();
			}
		}
	}

	/**
	 * A null argument is ignored, so unregisterOnColorListenerEvent is the only way to clear the
	 * listener.
	 */
	public void registerOnColorListenerEvent(OnColorChangedListener action) {
		if (action != null)
			this.colorChangeObser = action;
	}

	public void unregisterOnColorListenerEvent() {
		if (colorChangeObser != null)
			colorChangeObser = null;
	}
	
	public void setOnUpdateUIStatus(OnUpdateUIStatusListener listener)
	{
		if(listener != null)
			onUpdateUIObser = listener;
	}
	
	public void unregisterOnUpdateUIStatus()
	{
		onUpdateUIObser = null;
	}

	/**
	 * Only a press that started inside the selected group's first light flags that group for
	 * splitting; the split itself happens on the next touch-down. The flags of all other groups
	 * are cleared first.
	 */
	@Override
	public boolean onLongClick(View view) {

		LightsListStruct lls = getSelectedLight();
		
		if(lls != null){

			LightControl lc = lls.lightLst.get(0);
			if(lc != null){
				boolean inside = lc.ptInRect(touchStartPointF.x, touchStartPointF.y);
				if(inside){
					for (LightsListStruct lls1 : lightLst) {
						lls1.isBreakUp = false;
					}
					
					lls.isBreakUp = true;
					lls.setMergeState(LightControl.MergeStatus.Single);
				}
			}
		}
		
		return false;
	}

	/**
	 * 灯状态设定.
	 * 
	 * @param status
	 *            state.
	 * @param flags
	 *            1: 选中的灯, 2: 全部灯.
	 */
	public void setLightStatus(LightControl.LightStatus status, int flags) {
		boolean ison = true;
		
		if(status != LightControl.LightStatus.Off){
			ison = true;
		}else{
			ison = false;
		}
		
		// Only the first light of each group is updated: flag 1 updates the selected group's and
		// flag 2 updates every group's; any other flag value changes no light here.
		if(flags == 1){
			LightsListStruct lls = getSelectedLight();
			if(lls != null){
				LightControl lc = lls.lightLst.get(0);
				lc.setLightStatus(status);
				lc.setSwitchStatus(ison);
			}
		}else if(flags == 2){
			for (LightsListStruct lls : lightLst) {
				LightControl lc = lls.lightLst.get(0);
				lc.setLightStatus(status);
				lc.setSwitchStatus(ison);
			}
		}
		
		// Any status other than Off then marks the selected group's light as Selected and on
		// again; for example, (UnSelected, 2) leaves every light UnSelected except the selected
		// one.
		if(status != LightControl.LightStatus.Off){
			LightsListStruct lls = getSelectedLight();
			if(lls != null){
				LightControl lc = lls.lightLst.get(0);
				lc.setLightStatus(LightControl.LightStatus.Selected);
				lc.setSwitchStatus(true);
				
			}
		}
		
		invalidate();
		
	}

	/**
	 * 光源数据更新
	 * 
	 * @param dt
	 */
	public void updateLight(DeviceDiscovery.DeviceType dt) {
		// Every light whose MAC matches receives the short address and loses its removable mark,
		// which keeps it through removeLights.
		byte[] addr = dt.Addr;

		for (LightsListStruct lls : lightLst) {
			for (LightControl lc : lls.lightLst) {
				if (Arrays.equals(lc.getMac(), dt.Mac)) {
					lc.setShortAddr(addr);
					lc.setRemoveable(false);
				}
			}
		}
	}
	
	/**
	 * Scans the panel area column by column from the left and returns the first pixel whose RGB
	 * matches, with alpha masked off, or null if none does; this can take up to width × height
	 * getPixel calls.
	 */
	Point getPosition(int color) {
		
		float x1 = colorPanelMargin;
		float y1 = topMargin;
		
		float x2 = colorPanelWidth - colorPanelMargin;
		float y2 = colorPanelHeiht;
		
		int targetRgb = color & 0x00FFFFFF;
		 
		for (int i1 = (int) Math.floor(x1); i1 < (int) Math.ceil(x2); i1++) {
			for (int j = (int) Math.floor(y1); j < (int) Math.ceil(y2); j++) {
				int pixelRgb  = bmpBg.getPixel(i1, j) & 0x00FFFFFF;
				
				if(pixelRgb == targetRgb )
				{
					return new Point(i1, j);
				}
			}
		}
		
		return null;
		
	}

	/**
	 * 更新灯状态
	 * 
	 * @param dt
	 */
	public void updateLightStatus(CheckDeviceStatus.DeviceStatus dt) {

		// The light is moved only when both the light and a matching pixel are found; its switch
		// state is set whenever the light exists.
		Point pos = getPosition(dt.getColor());
		LightControl lc = getLightControl(dt.getMac());
		
		if(lc != null  && pos != null){
			lc.setPosition(pos.x, pos.y);
		}
		
		LogHelper.d("dt.getOnOrOFF():" + dt.getOnOrOFF());
		
		if(lc != null){
			lc.setSwitchStatus(dt.getOnOrOFF());
		}
		invalidate();
		
	}

	/**
	 * The redraw is requested directly through invalidate rather than being posted.
	 */
	@Override
	public void postInvalidate() {
		invalidate();
	}
	
	/**
	 * Returns true if any light in any group has a non-zero level.
	 */
	public boolean getLevels(){
		for (LightsListStruct lls : lightLst) {
			for (LightControl lc : lls.lightLst) {
				if (lc.getLevel() != 0) {
					return true;
				}
			}
		}
		return false;
		
	}

	/**
	 * 获取主开关状态
	 * 
	 * @return
	 */
	public boolean getMasterSwtichStatus() {
		// The master switch counts as on when any single light is on.
		for (LightsListStruct lls : lightLst) {
			
			for (LightControl lc : lls.lightLst) {
				if (lc.isOn()) {
					
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 设置当前灯控制.
	 * 
	 * @param status
	 *            status.
	 */

	public void setCurrentLightStatus(LightControl.LightStatus status) {
		// Requires a selected group.
		getSelectedLight().getLight().setLightStatus(status);

	}
	
	
	public void setColor(LightsListStruct lights,int color){
		for (LightControl lc : lights.lightLst) {
			lc.setColor(color);
		}
	}
	
	/**
	 * Returns the view height recorded by the last onSizeChanged call.
	 */
	public int getColorPanelHeight(){
		return this.colorPanelHeiht;
	}
}
