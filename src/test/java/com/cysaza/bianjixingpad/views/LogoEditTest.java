/*
 * Checks that a drag moves the logo's rectangle by the finger's offset and that undo puts it back,
 * and that a drag begun outside the rectangle leaves it still.
 */
package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import com.cysaza.bianjixingpad.ui.views.LogoEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogoEditTest {

	@Test
	public void dragMovesTheLogoAndUndoPutsItBack() {
		LogoEdit view = new LogoEdit(RuntimeEnvironment.getApplication());
		view.setLogoRect(new Rect(10, 10, 50, 50));
		view.startDrag(0, new Point(20, 20));
		view.drag(0, new Point(120, 70));
		// The finger moved from (20, 20) to (120, 70), so each edge shifts by (100, 50): 10 and 50
		// across become 110 and 150, 10 and 50 down become 60 and 100.
		assertEquals(new Rect(110, 60, 150, 100), view.logoRect);
		view.undo();
		assertEquals(new Rect(10, 10, 50, 50), view.logoRect);
	}

	@Test
	public void dragStartedOutsideTheFrameDoesNotMoveTheLogo() {
		LogoEdit view = new LogoEdit(RuntimeEnvironment.getApplication());
		view.setLogoRect(new Rect(10, 10, 50, 50));
		// (200, 200) lies outside the rectangle's 10 to 50 range on both axes.
		view.startDrag(0, new Point(200, 200));
		view.drag(0, new Point(250, 250));
		assertEquals(new Rect(10, 10, 50, 50), view.logoRect);
	}
}
