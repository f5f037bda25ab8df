/*
 * Tab button whose label size scales with its height. When a selection index is set, it also
 * prints the matching entry of the effect subname string array in its lower right corner. Both
 * constructors start the index at -1, meaning no subname; setSelectedIndex sets it and repaints.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.cysaza.bianjixingpad.AttrIds;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;

public class CustomMainTab extends Button {

	private Context context;
	
	private int selectedIndex;
	private int textSize;
	private String[] subnames;
	
	public CustomMainTab(Context context) {
		super(context);
		this.context = context;
        subnames = this.context.getResources().getStringArray(R.array.effect_subname_array);
        clearSelection();
	}
	
	public CustomMainTab(Context context , AttributeSet attrs){
		super(context , attrs);
		this.context = context;
		subnames = this.context.getResources().getStringArray(R.array.effect_subname_array);
		readAttributes(attrs);
	}
	
	public void clearSelection(){
		selectedIndex = -1;
	}
	
	public void setSelectedIndex(int index){
		this.selectedIndex = index;
		invalidate();
	}

	public void readAttributes(AttributeSet attrs) {
		clearSelection();
		TypedArray a = getContext().obtainStyledAttributes(attrs,AttrIds.CustomTab, R.attr.customTabStyle, 0);
		// Text size in fifteenths of the view height, default 4, so a 60 px tall tab uses a 16 px
		// label.
		textSize = a.getInteger(0, 4);
		a.recycle();
	}
	
	@Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        
        int width = getWidth();
        int height = getHeight();
        
        if(isSelected()){
    		// Color and size are set before super.onDraw so the standard text drawing uses them.
    		this.setTextColor(Color.rgb(0xf5, 0xf5, 0xf5));
    	}else{
    		this.setTextColor(Color.rgb(0xf0, 0xf0, 0xf0));
    	}
        
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * height / 15);

        super.onDraw(canvas);
        
        canvas.restore();
        
        // draw the selected sub name in the lower right corner
        if(selectedIndex != -1){
			// selectedIndex must be a valid index into subnames.
			String subname = subnames[selectedIndex];
			
			Paint paint = new Paint();
			
			paint.setTextSize(this.getHeight() / 4.5f);
			paint.setColor(0xfff0f0f0);
			
			android.graphics.Rect rect = EditorUtil.measureText(canvas, subname, null, false, false,false, (long) (this.getHeight() / 4.5f),false);
			// Measured at height / 4.5 (20 px for a 90 px tab), the subname box sits 5 px in from
			// the right and bottom edges.
			int startX = width - rect.width() - 5 , endX = width - 5;
			int startY = height - rect.height() - 5 , endY = height - 5; 
			Rect strRect = new Rect(startX , startY , endX , endY);
			EditorUtil.drawMultilineText(canvas,strRect,subname,(byte)1,paint);
        }
    }
}
