/*
 * Builds an image list inside a 600 by 200 ScrollView, fills it with six clips and lays both out.
 * It then checks three things in order: selecting column 4 scrolls to that column's top, scrolling
 * with no selection leaves the offset where it was, and removing column 0 shifts each later clip
 * down one index.
 */
package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.views.ImageListLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageListLayoutTest {

	@Test
	public void selectedColumnIsScrolledToAndRemovedByIndex() {
		Context context = RuntimeEnvironment.getApplication();
		ScrollView scroll = new ScrollView(context);
		ImageListLayout list = new ImageListLayout(context);
		scroll.addView(list, new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setScrollView(scroll);
		list.setCellSize(150, 100);
		Clip[] clips = new Clip[6];
		for (int i = 0; i < clips.length; i++) {
			clips[i] = new Clip(0, 1000, 0);
			list.addColumn(clips[i]);
		}
		list.relayout(false);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		// If each of the six columns takes its own 100 px line, the content is 600 px tall and
		// this 200 px viewport can scroll at most 400, exactly where column 4 starts.
		scroll.layout(0, 0, 600, 200);

		// one column per line, 100 px high: column 4 starts at y 400
		list.select(4);
		list.scrollToSelection(false);
		assertEquals(400, scroll.getScrollY());

		list.clearSelection();
		list.scrollToSelection(false);
		assertEquals(400, scroll.getScrollY());

		list.removeColumn(0);
		assertEquals(5, list.getBaseClipCount());
		assertSame(clips[1], list.getColumnClip(0));
	}
}
