/*
 * Text field that rules a line under each text line when the "LinedNotepad" setting is on; the
 * setting is read only once, in the constructor. onDraw draws the lines first and then lets
 * EditText draw the text over them.
 */
package com.lansalix.to.text.note;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText 
{
	private Rect bounds;
	private Paint linePaint;
	SharedPreferences prefs;
	boolean lined;

	public LinedEditText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		lined = prefs.getBoolean("LinedNotepad", true);
		if(lined)
		{
			bounds = new Rect();
			linePaint = new Paint();
			linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			linePaint.setColor(0xFF668800);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		
		if(lined)
		{
			// Draws enough lines to fill the view, or one per text line if the text is longer. A
			// 600 px view with 50 px lines gives 12, raised to 15 when the text spans 15 lines.
			int count = getHeight() / getLineHeight();
	
			if (getLineCount() > count)
				count = getLineCount();
	
			Rect r = bounds;
			Paint paint = linePaint;
			int baseline = getLineBounds(0, r);
	
			for (int i = 0; i < count; i++)
			{
				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
				baseline += getLineHeight();
			}
		}
		super.onDraw(canvas);
	}
}
