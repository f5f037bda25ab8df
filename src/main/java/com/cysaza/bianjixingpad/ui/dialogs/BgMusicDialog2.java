/*
 * Shows a dialog for editing one background-music clip. bindEffect copies the clip's track name,
 * fade-in and fade-out flags and volume into a spinner, two switches and a seek bar. The separate
 * complete and recycle listeners read those controls back into the same clip. The controls and the
 * effect field are package-private so those listener classes can reach them. bindEffect must run
 * before either button does anything, since both listeners only close the dialog while effect is
 * null.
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
import com.cysaza.bianjixingpad.ui.views.SimpleSpinner;
import com.cysaza.bianjixingpad.ui.views.SwitchButton;

public class BgMusicDialog2 extends BaseDialog {
	Context context;
	private ImageButton recycleButton;
	private ImageButton completeButton;
	SimpleSpinner musicSpinner;
	SwitchButton incSwitch, decSwitch;
	MySeekBar seekBar;
	
	private DialogTitleLayout titleLayout;
	private TextView titleText;
	private Handler titleHandler;
	
	/**
	 * Set by bindEffect and null until then; the listeners cast it to EffectClip and FileBgmClip.
	 */
	Clip effect = null;

	public BgMusicDialog2(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, and the content has to be
		// set before the init methods look up views by id.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.setContentView(R.layout.bgmusic_track_dlg);
		this.context = context;
		
		initViews();
		initTitle();
		initSeekBar();
	}

	private void initViews(){
		recycleButton = (ImageButton)findViewById(R.id.btn_recycle);
		recycleButton.setOnClickListener(new RecycleClickListener3(this));
		
		completeButton = (ImageButton)findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new CompleteClickListener2(this));
		
		musicSpinner = (SimpleSpinner)findViewById(R.id.spinnerBGMusic);
		// This list has no "None" entry, so position 0 is the first track.
		musicSpinner.setData(R.array.bgmusic_array_without_none);
		
		incSwitch = (SwitchButton)findViewById(R.id.IncSwitch);
		incSwitch.setOnClickListener(new IncSwitchListener(this));
		
		decSwitch = (SwitchButton)findViewById(R.id.DecSwitch);
		decSwitch.setOnClickListener(new DecSwitchListener(this));
	}
	private void initTitle(){
		titleLayout = (DialogTitleLayout)findViewById(R.id.layout_title);
		titleHandler = new OwnerWindowHandler(this);
		titleLayout.setHandler(titleHandler);
		
		titleText = (TextView)findViewById(R.id.tv_title);
	}
	private void initSeekBar(){
		seekBar = (MySeekBar)findViewById(R.id.translateSeekbar);
		seekBar.setDrawables(R.drawable.seekbar_selectedprogress,R.drawable.seekbar_selectedprogress_back,R.drawable.seekbar_thumb);
		// Volume runs from 0 to 100 and starts at full, the same value the recycle listener
		// restores.
		seekBar.setMax(100);
		seekBar.setProgress(100);
		seekBar.setOnTouchListener(new NoOpTouchListener(this));
	}
	public void bindEffect(Clip effect){
		this.effect = effect;
		
		titleText.setText(context.getResources().getString(R.string.sz_audio_setting));
		
		// Position 0 stays selected when caption[0] matches none of the names below.
		musicSpinner.setSelection(0);
		
		// Maps the stored file name, ignoring case, to its spinner position in the fixed order
		// Love.mp3 at 0 through Joyful.mp3 at 12. The complete listener maps back using the same
		// order offset by two.
		if (effect.caption[0].equalsIgnoreCase("Love.mp3"))
			musicSpinner.setSelection(0);
		else if (effect.caption[0].equalsIgnoreCase("Dream.mp3"))
			musicSpinner.setSelection(1);
		else if (effect.caption[0].equalsIgnoreCase("Happiness.mp3"))
			musicSpinner.setSelection(2);
		else if (effect.caption[0].equalsIgnoreCase("Childhood.mp3"))
			musicSpinner.setSelection(3);
		else if (effect.caption[0].equalsIgnoreCase("Nostalgia.mp3"))
			musicSpinner.setSelection(4);
		else if (effect.caption[0].equalsIgnoreCase("Rock.mp3"))
			musicSpinner.setSelection(5);
		else if (effect.caption[0].equalsIgnoreCase("Story.mp3"))
			musicSpinner.setSelection(6);
		else if (effect.caption[0].equalsIgnoreCase("Sad.mp3"))
			musicSpinner.setSelection(7);
		else if (effect.caption[0].equalsIgnoreCase("Travel.mp3"))
			musicSpinner.setSelection(8);
		else if (effect.caption[0].equalsIgnoreCase("Party.mp3"))
			musicSpinner.setSelection(9);
		else if (effect.caption[0].equalsIgnoreCase("Youth.mp3"))
			musicSpinner.setSelection(10);
		else if (effect.caption[0].equalsIgnoreCase("Vivid.mp3"))
			musicSpinner.setSelection(11);
		else if (effect.caption[0].equalsIgnoreCase("Joyful.mp3"))
			musicSpinner.setSelection(12);
		
		// Assumes the bound clip is an EffectClip; the cast throws otherwise.
		if (((EffectClip)(this.effect)).fadeIn)
			incSwitch.setOnOff(true);
		else
			incSwitch.setOnOff(false);
		
		if (((EffectClip)(this.effect)).fadeOut)
			decSwitch.setOnOff(true);
		else
			decSwitch.setOnOff(false);
		
		// The stored volume is cast to int to fit the seek bar's 0 to 100 range.
		seekBar.setProgress((int)((EffectClip)(this.effect)).volume);
	}
	
	@Override 
	protected void onStop() 
	{ 
		super.onStop(); 
	} 
}
