/*
 * Callbacks a PageScrollView reports on page scrolling and selection.
 */
package com.cysaza.bianjixingpad.ui.views;

public interface PageScrollListener {
	public void onPageScrolled(PageScrollView view, int visibleIndex);
	public void onPageSelected(PageScrollView view, int selectedIndex);
}
