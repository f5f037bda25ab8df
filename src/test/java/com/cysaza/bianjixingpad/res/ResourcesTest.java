/*
 * Loads resources through Robolectric's application and checks them against the shapes the code
 * depends on. These include array lengths that must match MediaConfig's id tables, the music lists
 * with and without their leading None entry, and a time list that steps by 0.5. It also checks
 * bitmaps that must decode, an animation, a layered progress drawable and a two-placeholder format
 * string.
 */
package com.cysaza.bianjixingpad.res;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;

/** The values and drawables that the code indexes, parses, decodes or animates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void arraysMatchWhatTheCodePairsThemWith() {
        // The caption list is the music list with None in front, so index i + 1 in one matches
        // index i in the other.
        String[] all = res.getStringArray(R.array.bgmusic_caption_array);
        String[] music = res.getStringArray(R.array.bgmusic_array_without_none);
        assertEquals("None", all[0]);
        assertEquals(Arrays.asList(music), Arrays.asList(all).subList(1, all.length));
        assertEquals("Love", music[0]);
        // Index 12 must exist, so the music list holds at least 13 entries.
        assertEquals("Joyful", music[12]);
        // Each of these name arrays is paired with a MediaConfig id array, so the two lengths must
        // agree.
        assertEquals(MediaConfig.frameIds.length, res.getStringArray(R.array.trans_effect_array).length);
        assertEquals(MediaConfig.effectIds.length, res.getStringArray(R.array.fx_effect_array).length);
        assertEquals(MediaConfig.stickerIds.length, res.getStringArray(R.array.filter_effect_array).length);
        assertEquals(20, res.getStringArray(R.array.transtime_array).length);
        assertEquals(6, res.getStringArray(R.array.resolution_array).length);
        assertEquals("mp4", res.getStringArray(R.array.savetype_array)[0]);
        String[] times = res.getStringArray(R.array.imagetime_array);
        // Consecutive entries parsed as floats must differ by 0.5, within 1e-6; an array with
        // fewer than two entries passes without any check.
        for (int i = 1; i < times.length; i++)
            assertEquals(0.5f, Float.parseFloat(times[i]) - Float.parseFloat(times[i - 1]), 1e-6);
        assertEquals(11, res.getStringArray(R.array.effect_subname_array).length);
    }

    @Test
    public void decodedAndAnimatedDrawables() {
        for (int id : new int[] {R.drawable.keditor_logo, R.drawable.music, R.drawable.default_project_thumb,
                R.drawable.def_option_logo, R.drawable.rec_volume_bar, R.drawable.switchbutton_on,
                R.drawable.switchbutton_off, R.drawable.switchbutton_onoff})
            assertNotNull(res.getResourceEntryName(id), BitmapFactory.decodeResource(res, id));
        // the switch's on image is the window that slides over the wider on/off strip
        assertTrue(BitmapFactory.decodeResource(res, R.drawable.switchbutton_onoff).getWidth()
                > BitmapFactory.decodeResource(res, R.drawable.switchbutton_on).getWidth());
        // The button animation lives in the anim folder but is loaded with getDrawable, which must
        // give an AnimationDrawable.
        assertTrue(res.getDrawable(R.anim.btn_sound_anim, null) instanceof AnimationDrawable);
        LayerDrawable progress = (LayerDrawable) res.getDrawable(R.drawable.progress_button, null);
        // The layer is looked up by the platform id android.R.id.progress, so the layer list must
        // use that id.
        assertNotNull(progress.findDrawableByLayerId(android.R.id.progress));
        // The string takes two %s arguments in order, the elapsed time and then the total.
        assertEquals("00:05 / 01:00", String.format(res.getString(R.string.play_total_time), "00:05", "01:00"));
    }
}
