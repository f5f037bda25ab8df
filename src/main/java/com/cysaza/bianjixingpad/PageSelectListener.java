/*
 * Keeps the left and right arrows and the page indicator in step with the pageScrollView. The last
 * visible page (lastPage) is kept apart from arrow navigation: arrows move only across pages 0 to
 * lastPage - 1. The left arrow shows when index > 0, and the right arrow when index < lastPage -
 * 1. With 4 visible pages, lastPage is 3: page 0 shows only the right arrow, page 2 only the left
 * arrow, and selecting page 3 hides the advertise area.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

import com.cysaza.bianjixingpad.ui.views.PageScrollListener;
import com.cysaza.bianjixingpad.ui.views.PageScrollView;

class PageSelectListener implements PageScrollListener {
    final QditorActivity activity;

    PageSelectListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(PageScrollView view, int index) {
        int lastPage = view.getVisibleCount() - 1;
        // With a single visible page, lastPage is 0 and selecting changes nothing.
        if(lastPage != 0) {
            // On the last page the arrows and indicator are left as they were; only the advertise
            // area is hidden.
            if(index == lastPage) {
                this.activity.setAdvertiseVisible(false);
                return;
            }

            View arrow = this.activity.leftArrowButton;
            boolean show = index > 0;
            arrow.setVisibility((((show ? true : false)) ? View.VISIBLE : View.INVISIBLE));
            arrow = this.activity.rightArrowButton;
            show = index < lastPage - 1;
            int visibility;
            if(!show) {
                visibility = View.INVISIBLE;
            } else {
                visibility = View.VISIBLE;
            }

            arrow.setVisibility(visibility);
            // Selection moves the indicator but does not change its visibility; onPageScrolled
            // does that.
            this.activity.pageControl.setPosition(index);
        }
    }

    @Override
    public void onPageScrolled(PageScrollView view, int index) {
        int lastPage = view.getVisibleCount() - 1;
        int visibility = 4;
        // On a single page or the last page, both arrows and the indicator are hidden. Otherwise
        // the arrow rules match onPageSelected, and the indicator is made visible again.
        if((lastPage > 0) && (index != lastPage)) {
            View arrow = this.activity.leftArrowButton;
            boolean show = index > 0;
            arrow.setVisibility((((show ? true : false)) ? View.VISIBLE : View.INVISIBLE));
            arrow = this.activity.rightArrowButton;
            show = index < lastPage - 1;
            if(!show) {
                visibility = View.INVISIBLE;
            } else {
                visibility = View.VISIBLE;
            }

            arrow.setVisibility(visibility);
            this.activity.pageControl.setVisibility(View.VISIBLE);
            this.activity.pageControl.setPosition(index);
            return;
        }

        this.activity.leftArrowButton.setVisibility(View.INVISIBLE);
        this.activity.rightArrowButton.setVisibility(View.INVISIBLE);
        this.activity.pageControl.setVisibility(View.INVISIBLE);
    }
}
