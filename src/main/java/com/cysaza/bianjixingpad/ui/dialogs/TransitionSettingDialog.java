/*
 * Dialog for choosing a transition clip's effect and duration with a two-column MyRolling picker.
 * bindEffect attaches a clip and moves the picker to match it. CompleteTransitionListener reads
 * the columns back onto the clip, RecycleEffectListener removes the clip, and TitleDragHandler
 * lets the title layout move the window. Stopping the dialog clears EditorUtil.initialized and
 * releases the picker and arrays.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.MyRolling;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;

public class TransitionSettingDialog extends BaseDialog {
    private ImageButton completeButton;
    private Context context;
    /**
     * Picker column 1 indexes this table, which runs from 500 to 10000 in steps of 500 across 20
     * entries. For example, index 3 is 2000.
     */
    int[] durations = {500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 6500, 7000, 7500, 8000, 8500, 9000, 9500, 10000};
    /**
     * Column 0's value indexes both this array and MediaConfig.frameIds, so entry i of each must
     * describe the same effect.
     */
    String[] effectNames;
    /**
     * Holds the clip being edited. While it is null, confirm only closes the dialog and recycle
     * does nothing.
     */
    com.cysaza.bianjixingpad.effect.clip.Clip effect = null;
    private Handler handler;
    private int[] positions;
    private ImageButton recycleButton;
    MyRolling rollingView;
    private int[] sizes;
    private DialogTitleLayout titleLayout;

    public TransitionSettingDialog(Context ctx) {
        super(ctx);
        this.context = ctx;
        this.effectNames = this.context.getResources().getStringArray(R.array.trans_effect_array);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.trans_setting_dlg);
        initRolling();
        initTitle();
        initButtons();
    }

    private void initRolling() {
        this.rollingView = (MyRolling) findViewById(R.id.rollingTrans);
        this.sizes = new int[2];
        this.positions = new int[2];
        this.sizes[0] = 1232;
        this.sizes[1] = 1056;
        this.positions[0] = 20;
        this.positions[1] = 320;
        // CompleteTransitionListener indexes durations with column 1's value, so the
        // R.array.transtime_array labels shown here must follow the same order as durations.
        this.rollingView.setup(this.effectNames, this.context.getResources().getStringArray(R.array.transtime_array), 0, 0, R.id.rollingTrans);
    }

    private void initButtons() {
        this.recycleButton = (ImageButton) findViewById(R.id.btn_recycle);
        this.recycleButton.setOnClickListener(new RecycleEffectListener(this));
        this.completeButton = (ImageButton) findViewById(R.id.btn_complete);
        this.completeButton.setOnClickListener(new CompleteTransitionListener(this));
    }

    private void initTitle() {
        this.titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
        this.handler = new TitleDragHandler(this);
        this.titleLayout.setHandler(this.handler);
    }

    /**
     * After this runs, durations and effectNames are null, so neither bindEffect nor a confirm
     * press can work on this instance again.
     */
    public void release() {
        this.rollingView.release();
        this.sizes = null;
        this.positions = null;
        this.durations = null;
        this.effectNames = null;
    }

    /**
     * The effect must be non-null. Column 1 is set to index 3 (2000) first and is kept when the
     * duration matches no table entry; a duration of 1500 moves it to index 2 and returns. Column
     * 0 moves to the first frameIds entry equal to effectType and is left unchanged when none
     * matches.
     */
    public void bindEffect(Clip effect) {
        this.effect = effect;
        this.rollingView.setValue2(3);
        for (int i = 0; i < MediaConfig.frameIds.length; i++) {
            if (this.effect.effectType == MediaConfig.frameIds[i]) {
                this.rollingView.setValue1(i);
                break;
            }
        }
        for (int i = 0; i < this.durations.length; i++) {
            if (this.effect.duration == ((long) this.durations[i])) {
                this.rollingView.setValue2(i);
                return;
            }
        }
    }

    @Override
    protected void onStop() {
        // Stopping both resets the shared EditorUtil.initialized flag and calls release, which
        // ends the dialog's usable life.
        EditorUtil.initialized = false;
        super.onStop();
        release();
    }
}
