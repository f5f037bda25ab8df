/*
 * Holds attribute-id tables for five custom views, each an int array, next to named index
 * constants that pick an entry from the matching array. Within a group the indices are distinct
 * and run from zero to the array length minus one, but they do not follow declaration order.
 */
package com.cysaza.bianjixingpad;

public final class AttrIds {

	public static final int AbstractWheelView_isAllVisible = 1;
	public static final int AbstractWheelView_isCyclic = 8;
	public static final int AbstractWheelView_itemOffsetPercent = 2;
	public static final int AbstractWheelView_itemsDimmedAlpha = 7;
	public static final int AbstractWheelView_itemsPadding = 3;
	public static final int AbstractWheelView_selectionDivider = 6;
	public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;
	public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;
	public static final int AbstractWheelView_visibleItems = 0;
	/**
	 * Nine entries, indexed 0 to 8 by the constants above; isCyclic is 8, so it names the last id,
	 * and visibleItems is 0, the first.
	 */
	public static final int[] AbstractWheelView = {
		0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 
		0x7f010013, 0x7f010014, 0x7f010015
	};
	public static final int CustomButton_buttonImage = 0;
	public static final int CustomButton_buttonImageSize = 3;
	public static final int CustomButton_buttonPaddingLeft = 8;
	public static final int CustomButton_buttonPaddingRight = 9;
	public static final int CustomButton_buttonStyleID = 2;
	public static final int CustomButton_buttonText = 1;
	public static final int CustomButton_buttonTextBold = 7;
	public static final int CustomButton_buttonTextColor = 5;
	public static final int CustomButton_buttonTextColorSelected = 6;
	public static final int CustomButton_buttonTextSize = 4;
	/**
	 * Ten entries for the ten CustomButton indices; buttonPaddingRight at 9 is the final slot.
	 */
	public static final int[] CustomButton = {
		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 
		0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
	};
	public static final int CustomTab_tabTextSize = 0;
	public static final int[] CustomTab = {
		0x7f01000b
	};
	public static final int WheelHorizontalView_selectionDividerWidth = 0;
	public static final int[] WheelHorizontalView = {
		0x7f010017
	};
	public static final int WheelVerticalView_selectionDividerHeight = 0;
	public static final int[] WheelVerticalView = {
		0x7f010016
	};
}
