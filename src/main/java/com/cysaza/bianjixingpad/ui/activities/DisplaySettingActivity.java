/*
 * Edits the photo clip currently selected in the timeline, using five sections: global color
 * sliders, tint sliders, and three brush tools (section paint, mosaic, misty) that paint on a
 * preview. onCreate binds the views, resets every control and loads a rotated, scaled copy of the
 * clip's frame into DisplaySettingView. Slider listeners and brush buttons push values into that
 * view, and saveUndoState snapshots the view's filter fields and the tint values onto undoStates
 * for the back button. Confirm writes the view's bitmap out as a JPEG, points the clip at that
 * file and queues a timeline move. Recycle queues the removal of the clip along with a transition.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.CustomButton;
import com.cysaza.bianjixingpad.ui.views.DisplaySettingView;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class DisplaySettingActivity extends BaseActivity implements View.OnClickListener {
    public static int initialTab=2;
    DisplaySettingView previewView;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private ImageButton originButton;
    private ImageButton recycleButton;
    private FilePhotoClip selectedClip;
    /**
     * Index of the visible section, 0 to 4, matching sectionTitleIds and the layouts switched by
     * selectSection; values above 1 are the brush sections, which the tab handlers and undo treat
     * differently.
     */
    private int currentMode;
    private ImageButton baseColorButton;
    private ImageButton colorPaintButton;
    private ImageButton sectionPaintButton;
    private ImageButton sectionMosaicButton;
    private ImageButton sectionMistyButton;
    private LinearLayout basicColorLayout;
    private LinearLayout naturalColorLayout;
    private LinearLayout localNaturalColorLayout;
    private LinearLayout localMosaicLayout;
    private LinearLayout localEmptyLayout;
    private TextView titleText;
    /**
     * Ordered by section index: selectSection uses its index argument directly into this array, so
     * the order must match the switch cases there.
     */
    private int[] sectionTitleIds = new int[] { R.string.display_setting_base_color,
            R.string.display_setting_color_paint, R.string.display_setting_section_paint,
            R.string.display_setting_section_mosaic, R.string.display_setting_section_misty, };
    private MySeekBar brightnessSeekBar;
    private MySeekBar lightnessSeekBar;
    private MySeekBar contrastSeekBar;
    private MySeekBar saturationSeekBar;
    private MySeekBar colorSeekBar;
    private MySeekBar blueRedSeekBar;
    private MySeekBar purpleGreenSeekBar;
    private MySeekBar yellowBlueSeekBar;
    /**
     * Mirror the tint seek bar positions on the 0..100 scale, seeded to the midpoint 50, so that
     * saveUndoState can capture them and undo can restore both the field and the bar.
     */
    int colorValue;
    int blueRedValue;
    int purpleGreenValue;
    int yellowBlueValue;
    private MySeekBar naturalSizeSeekBar;
    private CustomButton naturalBrushButton;
    private CustomButton naturalEraserButton;
    int naturalSize;
    private MySeekBar mosaicSizeSeekBar;
    private CustomButton mosaicBrushButton;
    private CustomButton mosaicEraserButton;
    int mosaicSize;
    int mosaicStrength;
    private MySeekBar mosaicSolidSeekBar;
    private MySeekBar emptySizeSeekBar;
    private CustomButton emptyBrushButton;
    private CustomButton emptyEraserButton;
    int emptySize;
    int emptyStrength;
    private TextView penSizeText;
    private TextView penSizeMosaicText;
    private TextView penSizeEmptyText;
    private TextView penStrengthText;
    private TextView emptyStrengthText;
    private MySeekBar emptySolidSeekBar;
    private int naturalBrushStrength;

    /**
     * Used as a stack of UndoState: saveUndoState appends and undo reads and removes the last
     * element, so the newest snapshot is at the end.
     */
    public ArrayList undoStates= new ArrayList();

    private void loadPreviewBitmap() {
        // The cast assumes the timeline's selection is a FilePhotoClip; any other clip type fails
        // here with ClassCastException.
        selectedClip=(FilePhotoClip) CTimelineCtrl.instance.getSelectedClip();
        boolean unload = false;
        // When the frame holds no bitmap, the clip is marked pending around the crop, and the mark
        // is cleared afterwards only in that case.
        if(selectedClip.frame2.bitmap==null){
            selectedClip.markPending();
            unload=true;
        }
        // The crop covers the whole frame, so the only change it makes is rotating by the clip's
        // rotateAngle, which keeps the preview matching what the timeline shows.
        Matrix matrix = new Matrix();
        matrix.setRotate(selectedClip.rotateAngle);
        Bitmap viewBitmap = BitmapUtils.cropBitmap(selectedClip.frame2.bitmap, 0,
                0, selectedClip.frame2.bitmap.getWidth(), selectedClip.frame2.bitmap.getHeight(),
                matrix, false);
        if (unload) {
            selectedClip.clearPending();
        }
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // preview area is 782x600 in a 1280x764 reference layout
        int w= 782;
        int h= 600;
        // The longer screen side scales the width and the shorter side scales the height, so
        // orientation does not matter; e.g. on 1920x1080, w = 1920*782/1280 = 1173 and h =
        // 1080*600/764 = 848.
        w = Math.max(point.x, point.y) * w / 1280;
        h = Math.min(point.x, point.y) * h / 764;
        // Fits the bitmap inside the area without distortion by shrinking one side; e.g. a
        // 4000x3000 bitmap (aspect 1.333) in 1173x848 (aspect 1.383) keeps h = 848 and sets w =
        // (int)(848*1.333) = 1130.
        if(selectedClip.originalAspect){
            float targetAspect=(((float)viewBitmap.getWidth())/viewBitmap.getHeight());
            float viewAspect=((float)w)/h;
            if(viewAspect>targetAspect){
                w=(int) (h*targetAspect);
            }else {
                h=(int) (w/targetAspect);
            }
        }
        previewView.initBitmaps(Bitmap.createScaledBitmap(viewBitmap, w, h, true), w, h,0);
        BitmapUtils.recycleBitmap(viewBitmap);
    }

    /**
     * Starts with only the base color layout visible, which matches currentMode 0 and the base
     * color button that bindButtons marks as selected.
     */
    private void bindLayouts() {
        basicColorLayout = (LinearLayout) findViewById(R.id.layoutbasiccolor);
        basicColorLayout.setVisibility(View.VISIBLE);
        naturalColorLayout = (LinearLayout) findViewById(R.id.layoutnaturalcolor);
        naturalColorLayout.setVisibility(View.INVISIBLE);
        localNaturalColorLayout = (LinearLayout) findViewById(R.id.layoutlocalnaturalcolor);
        localNaturalColorLayout.setVisibility(View.INVISIBLE);
        localMosaicLayout = (LinearLayout) findViewById(R.id.layoutlocalmosaic);
        localMosaicLayout.setVisibility(View.INVISIBLE);
        localEmptyLayout = (LinearLayout) findViewById(R.id.layoutlocalempty);
        localEmptyLayout.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.text_title);
        previewView= (DisplaySettingView) findViewById(R.id.preview_view);
        currentMode=0;
    }

    /**
     * Each brush section begins with its brush button selected rather than its eraser, so entering
     * a section uses brush modes 1, 3 or 5 until the user picks the eraser.
     */
    private void bindButtons() {
        originButton = (ImageButton) findViewById(R.id.btn_origin);
        originButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        recycleButton = (ImageButton) findViewById(R.id.btn_recycle);
        recycleButton.setOnClickListener(this);
        baseColorButton = (ImageButton) findViewById(R.id.btn_base_color);
        baseColorButton.setOnClickListener(this);
        baseColorButton.setSelected(true);
        colorPaintButton = (ImageButton) findViewById(R.id.btn_color_paint);
        colorPaintButton.setOnClickListener(this);
        sectionPaintButton = (ImageButton) findViewById(R.id.btn_section_paint);
        sectionPaintButton.setOnClickListener(this);
        sectionMosaicButton = (ImageButton) findViewById(R.id.btn_section_mosaic);
        sectionMosaicButton.setOnClickListener(this);
        sectionMistyButton = (ImageButton) findViewById(R.id.btn_section_misty);
        sectionMistyButton.setOnClickListener(this);
        naturalBrushButton = (CustomButton) findViewById(R.id.btn_localnaturalcolorbrush);
        naturalBrushButton.setOnClickListener(this);
        naturalBrushButton.setSelected(true);
        naturalEraserButton = (CustomButton) findViewById(R.id.btn_localnaturalcoloreraser);
        naturalEraserButton.setOnClickListener(this);
        mosaicBrushButton = (CustomButton) findViewById(R.id.btn_localmosaicbrush);
        mosaicBrushButton.setOnClickListener(this);
        mosaicBrushButton.setSelected(true);
        mosaicEraserButton = (CustomButton) findViewById(R.id.btn_localmosaiceraser);
        mosaicEraserButton.setOnClickListener(this);
        emptyBrushButton = (CustomButton) findViewById(R.id.btn_localemptybrush);
        emptyBrushButton.setOnClickListener(this);
        emptyBrushButton.setSelected(true);
        emptyEraserButton = (CustomButton) findViewById(R.id.btn_localemptyeraser);
        emptyEraserButton.setOnClickListener(this);
    }

    /**
     * Every bar runs 0..100 from the midpoint 50, except mosaic strength (0..36 from 18) and misty
     * strength (0..14 from 7); the matching fields are seeded to the same values. Each bar gets a
     * new listener that is built with this activity.
     */
    private void bindSeekBars() {
        brightnessSeekBar = (MySeekBar) findViewById(R.id.sb_baohedu);
        brightnessSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(50);
        brightnessSeekBar.setOnSeekBarChangeListener(new DisplaySettingSeekListener(this));
        lightnessSeekBar = (MySeekBar) findViewById(R.id.sb_liangdu);
        lightnessSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        lightnessSeekBar.setMax(100);
        lightnessSeekBar.setProgress(50);
        lightnessSeekBar.setOnSeekBarChangeListener(new ValueOffsetSeekListener(this));
        contrastSeekBar = (MySeekBar) findViewById(R.id.sb_duibidu);
        contrastSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        contrastSeekBar.setMax(100);
        contrastSeekBar.setProgress(50);
        contrastSeekBar.setOnSeekBarChangeListener(new SecondValueOffsetSeekListener(this));
        saturationSeekBar = (MySeekBar) findViewById(R.id.sb_qingxidu);
        saturationSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        saturationSeekBar.setMax(100);
        saturationSeekBar.setProgress(50);
        saturationSeekBar.setOnSeekBarChangeListener(new ValueSeekListener(this));
        colorSeekBar = (MySeekBar) findViewById(R.id.sb_color);
        colorSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        colorSeekBar.setMax(100);
        colorSeekBar.setProgress(50);
        colorValue = 50;
        blueRedSeekBar = (MySeekBar) findViewById(R.id.sb_bluered);
        blueRedSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        blueRedSeekBar.setMax(100);
        blueRedSeekBar.setProgress(50);
        blueRedValue = 50;
        colorSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener(this));
        blueRedSeekBar.setOnSeekBarChangeListener(new WarmTintSeekListener(this));
        purpleGreenSeekBar = (MySeekBar) findViewById(R.id.sb_purplegreen);
        purpleGreenSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        purpleGreenSeekBar.setMax(100);
        purpleGreenSeekBar.setProgress(50);
        purpleGreenValue = 50;
        purpleGreenSeekBar.setOnSeekBarChangeListener(new ColorTintSeekListener(this));
        yellowBlueSeekBar = (MySeekBar) findViewById(R.id.sb_yellowblue);
        yellowBlueSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        yellowBlueSeekBar.setMax(100);
        yellowBlueSeekBar.setProgress(50);
        yellowBlueValue = 50;
        yellowBlueSeekBar.setOnSeekBarChangeListener(new CoolTintSeekListener(this));
        naturalSizeSeekBar = (MySeekBar) findViewById(R.id.sb_localnaturalcolor_brusherasersize);
        naturalSizeSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        naturalSizeSeekBar.setMax(100);
        naturalSizeSeekBar.setProgress(50);
        naturalSize = 50;
        naturalSizeSeekBar.setOnSeekBarChangeListener(new SecondSizeSeekListener(this));
        mosaicSizeSeekBar = (MySeekBar) findViewById(R.id.sb_localmosaic_brusherasersize);
        mosaicSizeSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        mosaicSizeSeekBar.setMax(100);
        mosaicSizeSeekBar.setProgress(50);
        mosaicSize = 50;
        mosaicSizeSeekBar.setOnSeekBarChangeListener(new DisplaySeekBarListener(this));
        mosaicSolidSeekBar = (MySeekBar) findViewById(R.id.sb_localmosaic_brusherasersolid);
        mosaicSolidSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        // The mosaic strength range is half-filled at the start, 18 of 36, and resetMosaicBrush
        // restores the same pair.
        mosaicSolidSeekBar.setMax(36);
        mosaicSolidSeekBar.setProgress(18);
        mosaicStrength=18;
        mosaicSolidSeekBar.setOnSeekBarChangeListener(new IntensitySeekListener(this));
        emptySizeSeekBar = (MySeekBar) findViewById(R.id.sb_localempty_brusherasersize);
        emptySizeSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
                R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        emptySizeSeekBar.setMax(100);
        emptySizeSeekBar.setProgress(50);
        emptySize =50;
        emptySizeSeekBar.setOnSeekBarChangeListener(new SizeSeekListener(this));
        emptySolidSeekBar = (MySeekBar) findViewById(R.id.sb_localempty_brusherasersolid);
        emptySolidSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
        // Misty strength uses its own range of 14 with midpoint 7; resetEmptyBrush restores the
        // same value.
        emptySolidSeekBar.setMax(14);
        emptySolidSeekBar.setProgress(7);
        emptyStrength=7;
        emptySolidSeekBar.setOnSeekBarChangeListener(new SecondIntensitySeekListener(this));
    }

    private void bindTextViews() {
        penSizeText=(TextView) findViewById(R.id.txt_pen_size);
        penSizeMosaicText=(TextView) findViewById(R.id.txt_pen_size_mos);
        penSizeEmptyText=(TextView) findViewById(R.id.txt_pen_size_emp);
        penStrengthText=(TextView) findViewById(R.id.txt_pen_strength);
        emptyStrengthText=(TextView) findViewById(R.id.txt_emp_strength);
    }
    
    /**
     * bindSeekBars must have run first, because every reset method writes to the seek bars, and
     * bindLayouts must have bound previewView.
     */
    private void resetAllControls() {
        resetSliders();
        resetColorSliders();
        resetNaturalBrush();
        resetMosaicBrush();
        resetEmptyBrush();
    }
    
    /**
     * The view stores the three offsets as progress minus 50, so they are 0 at the midpoint, while
     * progress is stored raw; undo reverses this by adding 50 to the offsets only.
     */
    public void resetSliders() {
        brightnessSeekBar.setProgress(50);
        lightnessSeekBar.setProgress(50);
        contrastSeekBar.setProgress(50);
        saturationSeekBar.setProgress(50);
        previewView.saturation=00;
        previewView.brightness=00;
        previewView.contrast=00;
        previewView.progress=50;
    }
    
    /**
     * One DisplaySettingValues is appended per addStrokeRecord call, in call order.
     */
    public ArrayList strokeRecords= new ArrayList();
    public void addStrokeRecord(int radius ,int value1,int type,int value2){
        DisplaySettingValues vs=new DisplaySettingValues(this);
        // The four values are kept in argument order (DisplaySettingView passes x, y, radius, mode).
        vs.valueOne=radius;
        vs.valueTwo=value1;
        vs.valueFour=value2;
        vs.valueThree=type;
        strokeRecords.add(vs);
    }

    public void resetColorSliders() {
        colorSeekBar.setProgress(50);
        blueRedSeekBar.setProgress(50);
        purpleGreenSeekBar.setProgress(50);
        yellowBlueSeekBar.setProgress(50);
        colorValue=50;
        blueRedValue=50;
        purpleGreenValue=50;
        yellowBlueValue=50;
        // feather follows the color slider midpoint of 50, while the three filter colors go back
        // to 0.
        previewView.feather=50;
        previewView.filterColor1=0;
        previewView.filterColor2=0;
        previewView.filterColor3=0;
    }
    
    /**
     * The mode argument 1 matches the natural brush code passed to setMode, in the same way that 3
     * matches mosaic and 5 matches misty.
     */
    public void resetNaturalBrush() {
        naturalSizeSeekBar.setProgress(50);
        naturalSize=50;
        // Each brush reset calls setSize in turn, so after resetAllControls the view holds the
        // last size set, which is emptySize.
        previewView.setSize(naturalSize);
        previewView.applyIntensity(naturalBrushStrength, 1,false);
    }
    
    public void resetMosaicBrush() {
        mosaicSizeSeekBar.setProgress(50);
        mosaicSize=50;
        mosaicSolidSeekBar.setProgress(18);
        mosaicStrength=18;
        previewView.setSize(mosaicSize);
        previewView.applyIntensity(mosaicStrength, 3,false);
    }
    
    public void resetEmptyBrush() {
        emptySizeSeekBar.setProgress(50);
        emptySize=50;
        emptySolidSeekBar.setProgress(7);
        emptyStrength=7;
        previewView.setSize(emptySize);
        previewView.applyIntensity(emptyStrength, 5, true);
    }

    /**
     * Only parameters are captured here, not pixels; the bitmap field that undo recycles is not
     * set by this method.
     */
    public void saveUndoState() {
        UndoState us=new UndoState(this);
        us.saturation=previewView.saturation;
        us.brightness=previewView.brightness;
        us.contrast=previewView.contrast;
        us.progress=previewView.progress;
        us.feather=previewView.feather;
        us.filterColor1=previewView.filterColor1;
        us.filterColor2=previewView.filterColor2;
        us.filterColor3=previewView.filterColor3;
        us.colorValue=(colorValue);
        us.blueRedValue=(blueRedValue);
        us.purpleGreenValue=(purpleGreenValue);
        us.yellowBlueValue=(yellowBlueValue);
        undoStates.add(us);
    }

    public void undo() {
        // With no snapshots left, the edited data bitmap is overwritten with the untouched source,
        // so a further back press restores the original image.
        if(undoStates.size()==0){
            BitmapUtils.drawOnto(previewView.sourceBitmap, previewView.dataBitmap);
            previewView.invalidate();
            return;
        }
        // The top snapshot is both applied and then removed at the end, so the view returns to the
        // state that was saved most recently.
        UndoState us=(UndoState) undoStates.get(undoStates.size()-1);
        previewView.saturation=(us.saturation);
        previewView.brightness=(us.brightness);
        previewView.contrast=(us.contrast);
        previewView.progress=(us.progress);
        previewView.feather=(us.feather);
        previewView.filterColor1=(us.filterColor1);
        previewView.filterColor2=(us.filterColor2);
        previewView.filterColor3=(us.filterColor3);
        // The view's saturation, brightness and contrast fields drive the brightness, lightness
        // and contrast bars respectively, each shifted by 50 back onto the 0..100 scale; progress
        // goes to the saturation bar unchanged.
        brightnessSeekBar.setProgress(us.saturation+50);
        lightnessSeekBar.setProgress(us.brightness+50);
        contrastSeekBar.setProgress(us.contrast+50);
        saturationSeekBar.setProgress(us.progress);
        colorSeekBar.setProgress(colorValue = us.colorValue);
        blueRedSeekBar.setProgress(blueRedValue = us.blueRedValue);
        purpleGreenSeekBar.setProgress(purpleGreenValue = us.purpleGreenValue);
        yellowBlueSeekBar.setProgress(yellowBlueValue = us.yellowBlueValue);
        // Brush sections first rebuild the data bitmap from the source and then re-render with
        // their section's redraw, while the two color sections reapply the filter to the restored
        // parameters.
        if(currentMode==2||currentMode==3||currentMode==4){
            BitmapUtils.drawOnto(previewView.sourceBitmap, previewView.dataBitmap);
        }
        if(currentMode==0||currentMode==1){
            previewView.applyFilterWithDialog();
        }
        if(currentMode==2){
            previewView.redrawPreview();
        }else if(currentMode==3){
            previewView.redrawScaled();
        }else if(currentMode==4){
            previewView.redrawEmpty();
        }
        if (us.bitmap != null) {
            BitmapUtils.recycleBitmap(us.bitmap);
            us.bitmap = null;
        }
        previewView.invalidate();
        undoStates.remove(undoStates.size()-1);
    }
    
    /**
     * Runs from onDestroy; undoStates is null afterwards, so saveUndoState and undo must not run
     * after it.
     */
    public void releaseResources() {
        if (previewView != null) {
            previewView.recycleBitmaps();
        }
        if (undoStates != null) {
            for (int i = 0; i < undoStates.size(); i++) {
                ((UndoState) undoStates.get(i)).bitmap = null;
            }
            undoStates.clear();
            undoStates = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // finish only schedules the close, so the rest of this case still runs within this
            // click.
            finish();
            Bitmap tempBitmap = previewView.getData();
            if (tempBitmap != null) {
                // The file name is the current time in milliseconds plus .jpg, inside the tmpImage
                // folder under MediaFiles.workPath.
                String suffix= String.valueOf(Calendar.getInstance().getTimeInMillis())+".jpg";
                String path=MediaFiles.workPath + "tmpImage";
                File tmpFolder = new File(path);
                if (!tmpFolder.exists()) {
                    tmpFolder.mkdir();
                }
                path = MediaFiles.workPath + "tmpImage/";
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(path+suffix);
                    // JPEG at quality 100; a false return is turned into an exception so that it
                    // takes the same cleanup path as a write error.
                    if (!tempBitmap.compress(Bitmap.CompressFormat.JPEG,100, out)) {
                        throw new IOException("compress failed");
                    }
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception closeError) {
                        }
                    }
                    // On failure the stream is closed and the case is left, so the clip and the
                    // timeline stay unchanged.
                    break;
                }
                // This copy is taken before the clip is changed, so it records the earlier state
                // that queueMove receives along with a copy taken after the changes.
                Clip effectClip = EditorUtil.cloneClip(selectedClip, false, false);
                ((EffectClip) effectClip).transitionIndex = selectedClip.transitionIndex;
                // The rotation is already part of the saved pixels, since loadPreviewBitmap
                // rotated the frame, so the clip's own angle is reset to 0.
                selectedClip.rotateAngle = 0;
                selectedClip.sourcePath=path+suffix;
                // The key is hashed from the new path, the zero angle and the aspect flag, which
                // gives the edited image a key distinct from the old one.
                selectedClip.cacheKey2=(EditorUtil.hashString(selectedClip.sourcePath+selectedClip.rotateAngle+selectedClip.originalAspect));
                // The in-memory frame is replaced only when one was loaded; otherwise only the
                // path, the key and the thumbnail change.
                if (selectedClip.frame2.bitmap != null) {
                    BitmapUtils.recycleBitmap(selectedClip.frame2.bitmap);
                    selectedClip.frame2.bitmap = null;
                    selectedClip.frame2.bitmap=(BitmapUtils.createArgbBitmap(tempBitmap.getWidth(),
                            tempBitmap.getHeight(), Bitmap.Config.ARGB_8888));
                    selectedClip.frame2.frameWidth=(selectedClip.frame2.bitmap.getWidth());
                    selectedClip.frame2.frameHeight=(selectedClip.frame2.bitmap.getHeight());
                    Canvas canvas = new Canvas(selectedClip.frame2.bitmap);
                    // Source and destination rects are the same size, so this is a straight copy.
                    canvas.drawBitmap(tempBitmap, new Rect(0, 0, tempBitmap.getWidth(),
                            tempBitmap.getHeight()), new Rect(0, 0, tempBitmap.getWidth(),
                            tempBitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
                }
                selectedClip.view.setThumbnail(BitmapUtils.loadBitmap(path+suffix));
                // Seeking to the current play time keeps the position while the player takes up
                // the changed clip.
                QditorApplication.player.seekTo((int)QditorApplication.player.getPlayTime());
                CTimelineCtrl.instance.queueMove(effectClip, EditorUtil.cloneClip(
                        selectedClip, false, false), 4);
            }
            break;
        case R.id.btn_origin:
            // Rebinding the seek bars re-seeds the mirrored fields and attaches fresh listeners;
            // the reset state is then saved so that a back press returns to it.
            previewView.reset();
            bindSeekBars();
            resetAllControls();
            saveUndoState();
            previewView.invalidate();
            break;
        case R.id.btn_back:
            undo();
            break;
        case R.id.btn_recycle:
            if (selectedClip != null) {
                int index;
                // The value 61L is compared exactly as it stands; only clips of that type trigger
                // the layer shift on track 4.
                if (selectedClip.clipType == 61L) {
                    // shift the following clips of this track down by one
                    for (int i = 0; i < QditorApplication.cacheManager.tracks[4].clips.size(); i++) {
                        // This local shadows the field, so the comparison below uses
                        // this.selectedClip to reach the clip being removed.
                        Clip selectedClip = (Clip) QditorApplication.cacheManager.tracks[4].clips.get(i);
                        if (selectedClip.layer > this.selectedClip.layer) {
                            selectedClip.layer=(selectedClip.layer-1);
                        }
                    }
                }
                int i = -1;
                Clip transition = null;
                // Looks the clip up by reference in track 0; i stays -1 when it is not found.
                for (int j = 0; j < CTimelineCtrl.instance.tracks[0].clips.size(); j++) {
                    if (CTimelineCtrl.instance.tracks[0].clips.get(j) == selectedClip) {
                        i = j;
                        break;
                    }
                }
                // The transition is the clip's own index when one is set, otherwise the first
                // transition on track 1 if any exists, otherwise none with index -1.
                if (selectedClip.transitionIndex != -1L) {
                    index = (int)selectedClip.transitionIndex;
                    transition = (Clip) CTimelineCtrl.instance.tracks[1].clips.get(index);
                } else if (CTimelineCtrl.instance.tracks[1].clips.size() > 0) {
                    index = 0;
                    transition = (Clip) CTimelineCtrl.instance.tracks[1].clips.get(0);
                } else {
                    index = -1;
                }
                // The duration is copied across explicitly whenever both the transition and its
                // clone exist.
                Clip tran=EditorUtil.cloneClip(transition, false, false);
                if(tran!=null&&transition!=null)tran.duration=transition.duration;
                // The null and the clone are passed with code 2, together with the clip's track 0
                // position and the transition index worked out above.
                CTimelineCtrl.instance.queueEdit(null, EditorUtil.cloneClip(selectedClip, false, false), tran, 2, i, index);
                CTimelineCtrl.instance.selectClip(selectedClip, true);
                QditorApplication.player.requestUpdate();
                finish();
            }
            break;
        case R.id.btn_base_color:
            if(currentMode!=0) {
                // Leaving a brush section after painting has started bakes the painted data into
                // the view with copyDataToTab and re-centers all sliders; this section does not
                // save an undo snapshot.
                if(currentMode>1&&previewView.touchStarted){
                    resetSliders();
                    resetColorSliders();
                    previewView.copyDataToTab();
                }
                selectSection(0, v);
                currentMode=0;
                // Both color sections use view mode 0 with size and strength 0, as only the
                // sliders act there.
                previewView.setMode((byte)0,0,0);
            }
            break;
        case R.id.btn_color_paint:
            if(currentMode!=1) {
                if(currentMode>1&&previewView.touchStarted){
                    resetSliders();
                    resetColorSliders();
                    previewView.copyDataToTab();
                }
                selectSection(1, v);
                currentMode=1;
                previewView.setMode((byte)0,0,0);
            }
            break;
        case R.id.btn_section_paint:
            if(currentMode!=2) {
                // After painting in another brush section, the work is baked in, the sliders are
                // reset and a snapshot is saved; otherwise touchStarted is cleared so that a later
                // switch does not treat this section as painted.
                if(currentMode>1&&previewView.touchStarted){
                    previewView.copyDataToTab();
                    resetSliders();
                    resetColorSliders();
                    saveUndoState();
                }else{
                    previewView.touchStarted=false;
                }
                selectSection(2, v);
                currentMode=2;
                // The brush or eraser choice made earlier in this section is kept: mode 1 for the
                // brush, mode 2 for the eraser.
                if(naturalBrushButton.isSelected()){
                    previewView.setMode((byte)1,naturalSize,naturalBrushStrength);
                }else{
                    previewView.setMode((byte)2,naturalSize,naturalBrushStrength);
                }
                previewView.redrawPreview();
            }
            break;
        case R.id.btn_section_mosaic:
            if(currentMode!=3) {
                if(currentMode>1&&previewView.touchStarted){
                    previewView.copyDataToTab();
                    resetSliders();
                    resetColorSliders();
                    saveUndoState();
                }else{
                    previewView.touchStarted=false;
                }
                selectSection(3, v);
                currentMode=3;
                // Mosaic uses mode 3 for the brush and mode 4 for the eraser, with the current
                // size and strength.
                if(mosaicBrushButton.isSelected()){
                    previewView.setMode((byte)3,mosaicSize,mosaicStrength);
                }else{
                    previewView.setMode((byte)4,mosaicSize,mosaicStrength);
                }
                previewView.redrawScaled();
            }
            break;
        case R.id.btn_section_misty:
            if(currentMode!=4) {
                if(currentMode>1&&previewView.touchStarted){
                    previewView.copyDataToTab();
                    resetSliders();
                    resetColorSliders();
                    saveUndoState();
                }else{
                    previewView.touchStarted=false;
                }
                selectSection(4, v);
                currentMode=4;
                // Misty uses mode 5 for the brush and mode 6 for the eraser.
                if(emptyBrushButton.isSelected()){
                    previewView.setMode((byte)5,emptySize,emptyStrength);
                }else{
                    previewView.setMode((byte)6,emptySize,emptyStrength);
                }
                previewView.redrawEmpty();
            }
            break;
        // The brush and eraser buttons in each section toggle as a pair, switching the view mode
        // and the labels while keeping the current size and strength.
        case R.id.btn_localemptybrush:
            emptyBrushButton.setSelected(true);
            emptyEraserButton.setSelected(false);
            previewView.setMode((byte)5,emptySize,emptyStrength);
            penSizeEmptyText.setText(getResources().getString(R.string.penSize));
            emptyStrengthText.setText(getResources().getString(R.string.eraserStrength));
            break;
        case R.id.btn_localemptyeraser:
            emptyBrushButton.setSelected(false);
            emptyEraserButton.setSelected(true);
            previewView.setMode((byte)6,emptySize,emptyStrength);
            penSizeEmptyText.setText(getResources().getString(R.string.penSize2));
            emptyStrengthText.setText(getResources().getString(R.string.eraserStrength2));
            break;
        case R.id.btn_localmosaicbrush:
            mosaicBrushButton.setSelected(true);
            mosaicEraserButton.setSelected(false);
            previewView.setMode((byte)3,mosaicSize,mosaicStrength);
            penSizeMosaicText.setText(getResources().getString(R.string.penSize));
            penStrengthText.setText(getResources().getString(R.string.penStrength));
            break;
        case R.id.btn_localmosaiceraser:
            mosaicBrushButton.setSelected(false);
            mosaicEraserButton.setSelected(true);
            previewView.setMode((byte)4,mosaicSize,mosaicStrength);
            penSizeMosaicText.setText(getResources().getString(R.string.penSize2));
            penStrengthText.setText(getResources().getString(R.string.penStrength2));
            break;
        // The natural color section changes only its size label, because it has no strength label.
        case R.id.btn_localnaturalcolorbrush:
            naturalBrushButton.setSelected(true);
            naturalEraserButton.setSelected(false);
            previewView.setMode((byte)1,naturalSize,naturalBrushStrength);
            penSizeText.setText(getResources().getString(R.string.penSize));
            break;
        case R.id.btn_localnaturalcoloreraser:
            naturalBrushButton.setSelected(false);
            naturalEraserButton.setSelected(true);
            previewView.setMode((byte)2,naturalSize,naturalBrushStrength);
            penSizeText.setText(getResources().getString(R.string.penSize2));
            break;
        default:
            break;
        }
    }
    
    /**
     * Every section button and layout is cleared first and then one is turned on; an index above 4
     * throws on the title lookup before the switch is reached.
     */
    private void selectSection(int index, View v) {
        titleText.setText(this.sectionTitleIds[index]);

        baseColorButton.setSelected(false);
        colorPaintButton.setSelected(false);
        sectionPaintButton.setSelected(false);
        sectionMosaicButton.setSelected(false);
        sectionMistyButton.setSelected(false);
        v.setSelected(true);

        basicColorLayout.setVisibility(View.INVISIBLE);
        naturalColorLayout.setVisibility(View.INVISIBLE);
        localNaturalColorLayout.setVisibility(View.INVISIBLE);
        localMosaicLayout.setVisibility(View.INVISIBLE);
        localEmptyLayout.setVisibility(View.INVISIBLE);
        switch (index) {
        case 0:
            basicColorLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
            naturalColorLayout.setVisibility(View.VISIBLE);
            break;
        case 2:
            localNaturalColorLayout.setVisibility(View.VISIBLE);
            break;
        case 3:
            localMosaicLayout.setVisibility(View.VISIBLE);
            break;
        case 4:
            localEmptyLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity recreated from saved state is closed instead of rebuilt, because the preview
        // bitmap and the undo stack are not saved.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.display_setting_activity);
            bindLayouts();
            bindButtons();
            // Seek bars must be bound before resetAllControls, which writes to them;
            // loadPreviewBitmap runs last, once previewView has been bound and reset.
            bindSeekBars();
            resetAllControls();
            bindTextViews();
            loadPreviewBitmap();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview bitmaps and clears undoStates after the base class's own destroy
        // handling.
        releaseResources();
    }
}
