/*
 * Edits one clip's volume and its fade-in and fade-out flags. setEffect must be called first: it
 * stores the clip, picks the title from the clip type, and loads the switches and seek bar from
 * the clip. The complete button then writes the controls back and queues the change, and the
 * recycle button queues the clip's deletion; both act only when a clip is set. The title layout is
 * given a TitleHandler to move the window.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;
import com.cysaza.bianjixingpad.ui.views.SwitchButton;

public class VideoSettingDialog extends BaseDialog {
	
	private Context context;
	MySeekBar seekBar;
	SwitchButton incSwitch;
	SwitchButton decSwitch;
	/**
	 * Expected to be an EffectClip, since setEffect and both button listeners cast it.
	 */
	Clip effect = null;
	
	private ImageButton recycleButton;
	private ImageButton completeButton;
	
	private DialogTitleLayout titleLayout; 
	private Handler handler; 
	private TextView titleText;
	
	public VideoSettingDialog(Context context) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.video_setting_dlg);
		
		initButtons();
		initTitle();
		initSeekBar();
	}
	
	private void initButtons() {
		recycleButton	= (ImageButton)findViewById(R.id.btn_recycle);
		recycleButton.setOnClickListener(new RecycleClickListener2(this));
		
		completeButton	= (ImageButton)findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new CompleteClickListener(this));
		
		incSwitch = (SwitchButton)findViewById(R.id.IncSwitch);
		incSwitch.setOnClickListener(new IncSwitchClickListener(this));
		
		decSwitch = (SwitchButton)findViewById(R.id.DecSwitch);
		decSwitch.setOnClickListener(new DecSwitchClickListener(this));		
	}
	private void initTitle(){
		titleLayout = (DialogTitleLayout)findViewById(R.id.layout_title);
		handler = new TitleHandler(this); 
		titleLayout.setHandler(handler); 
		
		titleText = (TextView)findViewById(R.id.tv_title);
	}
	private void initSeekBar(){
		seekBar = (MySeekBar) findViewById(R.id.translateSeekbar);
		seekBar.setDrawables(R.drawable.seekbar_selectedprogress, R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
		// Volume runs from 0 to 100, and the bar shows full volume until setEffect loads the
		// clip's value.
		seekBar.setMax(100);
		seekBar.setProgress(100);
		seekBar.setOnTouchListener(new SeekBarTouchListener2(this));
	}
	
	/**
	 * effect must be non-null; a clip type other than 11, 12 or 61 keeps the current title.
	 */
	public void setEffect(Clip effect){
		this.effect = effect;
		
		// 11: video clip, 12: image clip, 61: music track
		if(this.effect.clipType == 11L){
			titleText.setText(context.getResources().getString(R.string.video_property_setting));
		} else if(this.effect.clipType == 12L) {
			titleText.setText(context.getResources().getString(R.string.sz_image_setting));
		} else if(this.effect.clipType == 61L){
			titleText.setText(context.getResources().getString(R.string.sz_audio_setting));
		}
		
		if(((EffectClip)this.effect).fadeIn){
			incSwitch.setOnOff(true);
		}else{
			incSwitch.setOnOff(false);
		}
		if(((EffectClip)this.effect).fadeOut){
			decSwitch.setOnOff(true);
		}else{
			decSwitch.setOnOff(false);
		}
		// Any fraction in the stored volume is dropped by this cast.
		seekBar.setProgress((int)((EffectClip)this.effect).volume);
	}
	
	
	@Override
	protected void onStop(){
		super.onStop();
	}
}
