/*
 * Two-wheel picker: setup finds wheelview1 and wheelview2 among this layout's children, fills each
 * with a text adapter showing three rows and selects the given indexes. The first setup overload
 * gives the second wheel one fixed list. The second keeps a table, fills the second wheel from the
 * row chosen by firstIndex and attaches change and scroll listeners to the first wheel. Selections
 * are read back by wheel index through getValue.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.wheel.WheelVerticalView;
import com.cysaza.bianjixingpad.ui.wheel.adapters.WheelTextAdapter;

public class MyRolling extends AbsoluteLayout
{
	public WheelVerticalView[] wheels;
	public Context context = null;
	/**
	 * Rows for the second wheel, one per first-wheel item; only the two-dimensional setup sets it,
	 * and setValue2(String) reads it.
	 */
	public String[][] items = null;
	boolean initialized = false;
	/**
	 * True while the first wheel scrolls; the second wheel is refilled when it stops.
	 */
	boolean scrolling = false;
	
	public MyRolling(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyRolling(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	final void setupWheel(WheelVerticalView rolling, String[][] items, int idx) {
		WheelTextAdapter adapter = new WheelTextAdapter(context, items[idx]);
		int color = Color.rgb(0, 0, 0);
		adapter.setTextColor(color);
		// Text size is 25 divided by density, truncated, and 12 above density 2; e.g. density 1.5
		// gives 16 and density 2 gives 12.
		int textSize = (int)(25.0f / context.getResources().getDisplayMetrics().density);
		if (context.getResources().getDisplayMetrics().density > 2.f) {
			textSize = 12;
		}
		adapter.setTextSize(textSize);
		rolling.setViewAdapter(adapter);
		// Resets the wheel to its first row; callers select the wanted row afterward.
		rolling.setCurrentItem(0);
	}
	
    public int getValue(int id) {
        return wheels[id].getCurrentItem();  
    }
    
    /**
     * After this getValue and the setters would throw until setup runs again.
     */
    public void release() {
        items = null;
        wheels[0] = null;
        wheels[1] = null;
        wheels = null;
    }
    
	/// the two wheels are looked up among this layout's children
    public void setup(String[] firstItems, String[] secondItems, int firstIndex, int secondIndex, int TextSize) {
        // Stores a third of the layout height in a shared activity field, matching the three
        // visible rows set below; integer division turns 152 px into 50.
        QditorActivity.pendingState = getLayoutParams().height / 3;
        
    	wheels = new WheelVerticalView[2];
        wheels[0] = (WheelVerticalView)findViewById(R.id.wheelview1);
        wheels[0].setVisibleItems(3);
		WheelTextAdapter adapter = new WheelTextAdapter(context, firstItems);
		int color = Color.rgb(0, 0, 0);
		adapter.setTextColor(color);
		
		int textSize = (int)(25.f / context.getResources().getDisplayMetrics().density);
		if (context.getResources().getDisplayMetrics().density > 2.0) {
			textSize = 12;
		}
		adapter.setTextSize(textSize);
		wheels[0].setViewAdapter(adapter);
		wheels[0].setCurrentItem(firstIndex);
		
		wheels[1]=(WheelVerticalView)findViewById(R.id.wheelview2);
      	wheels[1].setVisibleItems(3);
		WheelTextAdapter adapter2 = new WheelTextAdapter(context, secondItems);
		// The second wheel uses grey text, the first black.
		int color2 = Color.rgb(0x60, 0x60, 0x60);
		adapter2.setTextColor(color2);
		adapter2.setTextSize(textSize);
		wheels[1].setViewAdapter(adapter2);
		wheels[1].setCurrentItem(secondIndex);
    }

    public void setup(String[] firstItems, String[][] secondItems, int firstIndex, int secondIndex) {
        QditorActivity.pendingState = getLayoutParams().height / 3;
        
    	wheels = new WheelVerticalView[2];
        wheels[0] = (WheelVerticalView)findViewById(R.id.wheelview1);
        wheels[0].setVisibleItems(3);
		WheelTextAdapter adapter = new WheelTextAdapter(context, firstItems);
		int color = Color.rgb(0, 0, 0);
		adapter.setTextColor(color);
		int textSize = (int)(25.f / context.getResources().getDisplayMetrics().density);
		if (context.getResources().getDisplayMetrics().density > 2.0) {
			textSize = 12;
		}
		adapter.setTextSize(textSize);

		wheels[0].setViewAdapter(adapter);
		wheels[0].setCurrentItem(firstIndex);
      	
		wheels[1]=(WheelVerticalView)findViewById(R.id.wheelview2);
      	wheels[1].setVisibleItems(3);
        // Kept so setValue2(String) can look up the row for the first wheel's current item.
        items = secondItems;
		wheels[0].addChangingListener(new RollingValueListener(this));
	    wheels[0].addScrollingListener(new RollingScrollListener(this));
    	// The second wheel shows secondItems[firstIndex], so firstIndex must be a valid row of secondItems.
    	setupWheel(wheels[1], items, firstIndex);

		wheels[0].setCurrentItem(firstIndex);
		// Set after setupWheel, which reset the second wheel to row 0.
		wheels[1].setCurrentItem(secondIndex);
    }

    public void setValue1(int v) {
        wheels[0].setCurrentItem(v); 
    }
    public void setValue2(int v) {
        wheels[1].setCurrentItem(v);
    }
    
    /// selects the second wheel's entry that matches the string, ignoring case
    public void setValue2(String v) {
        // The first case-insensitive match wins; with no match the second wheel keeps its row.
        for (int i = 0; i < items[wheels[0].getCurrentItem()].length; ++i)
        {
            if (items[wheels[0].getCurrentItem()][i].equalsIgnoreCase(v))
            {
                wheels[1].setCurrentItem(i);  
                break;
            } 
        } 
    }
}
