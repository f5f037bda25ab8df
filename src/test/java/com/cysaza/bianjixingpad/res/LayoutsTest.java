/*
 * Inflates every layout listed in R.layout, found by reflection, in a context themed with the
 * dialog style. It then looks inside three setting dialogs at their wheel views. Running under a
 * plain Application keeps the app's own start-up code out of the test.
 */
package com.cysaza.bianjixingpad.res;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.MyRolling;
import com.cysaza.bianjixingpad.ui.wheel.WheelVerticalView;

/** Every layout inflates with the app's own custom views, in the dialog theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutInflatesWithItsCustomViews() throws Exception {
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, R.style.DialogTheme);
        // Each public static field of R.layout holds a layout resource id, read with getInt(null).
        for (Field f : R.layout.class.getFields()) {
            // the editor screen's layout needs the running app (timeline, cache manager): tested with that screen
            if (f.getName().equals("activity_editor")) continue;
            // The FrameLayout parent supplies layout params without attaching the view; any
            // inflation error throws and fails the test, named by the field.
            View v = LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), false);
            assertNotNull(f.getName(), v);
        }
        for (int layout : new int[] {R.layout.image_setting_dlg, R.layout.trans_setting_dlg, R.layout.text_setting_dlg}) {
            View v = LayoutInflater.from(ctx).inflate(layout, null);
            // The first wheel's parent must be a MyRolling, or the cast fails. A height above 0
            // rules out MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the dialog must give it a
            // fixed size.
            MyRolling rolling = (MyRolling) ((View) v.findViewById(R.id.wheelview1).getParent());
            assertTrue(rolling.getLayoutParams().height > 0);
            assertTrue(v.findViewById(R.id.wheelview2) instanceof WheelVerticalView);
        }
    }
}
