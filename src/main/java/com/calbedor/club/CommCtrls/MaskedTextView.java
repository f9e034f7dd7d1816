/*
 * Draws a splash background and slides a light bitmap across it from left to right, repeating in a
 * loop. The paint carries a mirrored grey-to-white linear gradient whose local matrix is
 * translated by the same offset. Each onDraw advances offset by the time since the previous frame
 * and calls invalidate to schedule the next one.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.club.R;

public class MaskedTextView extends View {
	
	/**
	 * Time of the previous onDraw, used to turn elapsed milliseconds into distance.
	 */
	private long lastFrameTime;           
	private float dx=50; 
	private long lastTime;      
	private boolean start=false;

	private Bitmap splashBitmap = null;
	private Bitmap lightBitmap = null;	
	/**
	 * X position of the light bitmap, shared with the gradient translation.
	 */
	private float offset = 0f;
	
	private Paint txtPaint;
	
	private Shader shader;
	private boolean animating = true;
	
    
	public MaskedTextView(Context context ) 
	{
		super(context);
		init();
	}

	public MaskedTextView(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		init();
	}
	
	
	
	
	private void init()
	{
		lastTime = System.currentTimeMillis();
		
				
		txtPaint = new Paint();
		txtPaint.setColor(Color.GRAY);
		txtPaint.setAntiAlias(true);
		txtPaint.setTextSize(26);
		
		// 线形渐变效果
		shader = new LinearGradient(0, 0, 200, 0, new int[] {
			     Color.argb(255, 120, 120, 120),
			     Color.argb(255, 120, 120, 120),
			     Color.WHITE }, new float[] { 0, 0.70f, 1 },
			     Shader.TileMode.MIRROR);
		// 直接把渐变色赋给画笔
		txtPaint.setShader(shader);
		
		Resources r = getResources();
		splashBitmap = BitmapFactory.decodeResource(r, R.drawable.splash_bg);
		lightBitmap = BitmapFactory.decodeResource(r, R.drawable.lunch_child_light);
	}
	
	/**
	 * 开始播放动画
	 * @param pState
	 */
	public void setStart(boolean pState)
	{
		start = pState;
		invalidate();
	}

	
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		long time= System.currentTimeMillis();
		long timeInterval = time - lastFrameTime;
			
		// About 182 px per second: an 11 ms frame moves 2 px.
		float position = timeInterval / 5.5f;
		
		Bitmap b_l=splashBitmap;
		Bitmap b_p=lightBitmap;
		offset+=position;
	
						
		Matrix matrix = new Matrix();  
		if( animating )
		{			
			// 线形渐变效果,得到一个Matrix对象，不断改变它的Translate属性是关键
			
			matrix.setTranslate(offset, 0);  
			// Invalidating inside onDraw keeps frames coming while animating is true.
			invalidate();			
		}		
		// Without animation the matrix stays identity, so the gradient is drawn untranslated.
		shader.setLocalMatrix(matrix);
		
		
		
		canvas.drawBitmap(b_l, 0, 0,	txtPaint);	
		// Centres the light vertically: (background height - light height) / 2.
		canvas.drawBitmap(b_p, offset, (b_l.getHeight()-b_p.getHeight())/2,txtPaint);
		
		// Once the light passes the right edge it restarts fully off-screen on the left.
		if( offset > b_l.getWidth() )
		{
			offset=-b_p.getWidth();
			
		}		
		
	    lastFrameTime = time;	    
	}

	
}
