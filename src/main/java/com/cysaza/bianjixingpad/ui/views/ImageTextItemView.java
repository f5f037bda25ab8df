/*
 * Horizontal row with an icon on the left and, on the right, a column holding a name line and an
 * optional property line. The constructor reads the display size from the Activity context, takes
 * the longer side, and picks text size and left padding from it. arrangeViews then adds the
 * children once. Setters change the existing children and leave the layout alone.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageTextItemView extends LinearLayout {
	private LinearLayout textColumn;
	private int wrapSize = LinearLayout.LayoutParams.WRAP_CONTENT;
	private TextView text;
	private TextView propText = null;
	/**
	 * Sizes are in raw pixels (set with COMPLEX_UNIT_PX), so they do not scale with screen
	 * density.
	 */
	private float largeTextSize = 24f, mediumTextSize = 20f, smallTextSize = 18f;
	private float propTextSize = 12f;
	private ImageView icon;
	private LinearLayout iconRow;
	
	public ImageTextItemView(Context context, Drawable image, String name, String s) {
		super(context);
		
		icon =new ImageView(context);
		icon.setImageDrawable(image);
		
		Point screenSize = new Point();
		int largePadding;
		
    	((Activity) context).getWindowManager().getDefaultDisplay().getSize(screenSize);
    	int screenWidth = screenSize.x;
    	int screenHeight = screenSize.y;
    	// Keeps the longer side so the choice does not depend on orientation; 800x1280 counts as
    	// 1280.
    	if (screenWidth<=screenHeight)
    		screenWidth = screenHeight;
		
		text = new TextView(context);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setText(name);
		// Above 1100 pixels the name is 24 px with 20 px padding, otherwise 18 px with 10 px.
		if ( screenWidth > 1100 )
		{
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
			largePadding = 20;
		}
		else
		{
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
			largePadding = 10;
		}

		
		// With a null string no property view exists, so getPropText returns null and setPropText
		// does nothing.
		if (s != null)
		{
			propText = new TextView(context);
			propText.setText(s);
			propText.setTextSize(TypedValue.COMPLEX_UNIT_PX, propTextSize);
		}
		
		iconRow = new LinearLayout(context);
		textColumn = new LinearLayout(context);
		
		arrangeViews (icon, text, propText, largePadding);
	}
	
	/**
	 * Android rejects adding a child that already has a parent, so this must run only once per
	 * instance, as the constructor does.
	 */
	public void arrangeViews (ImageView icon, TextView text, TextView propText, int padding)
	{
		// VERTICAL is 1, so XOR with 1 yields 0 (HORIZONTAL), which places the icon and the text
		// column side by side.
		this.setOrientation(VERTICAL ^ 1);
		this.setGravity( Gravity.CENTER_VERTICAL );
		textColumn.setOrientation(VERTICAL);
		iconRow.addView(icon, new LinearLayout.LayoutParams(wrapSize, wrapSize));
		text.setPadding ( padding, 0, 0, 0);
		textColumn.addView(text, new LinearLayout.LayoutParams(wrapSize, wrapSize));
		if (propText != null)
		{
			propText.setPadding( padding, 0, 0, 0);
			textColumn.addView(propText, new LinearLayout.LayoutParams(wrapSize, wrapSize));
		}
		this.addView(iconRow);
		this.addView(textColumn);

	}

	public ImageView getIcon () { return icon; }
	public TextView getPropText() { return propText; }
	public TextView getText () { return text; }
	public void setIcon ( Drawable icon ) { this.icon.setImageDrawable ( icon ); }
	public void setPropText ( String propText ) { if ( this.propText != null ) this.propText.setText(propText); }
	public void setText ( String text ) { this.text.setText(text); }

}
