/*
 * Lets the user pick one of fourteen background-music options, previews the choice in a looping
 * MediaPlayer, and reports the pick through an OffsetListener when OK is pressed. The constructor
 * first checks the no-music button and then the button that matches musicPath. Each check goes
 * through BgMusicCheckListener, which records trackIndex and starts or stops the preview. One
 * player is created lazily and reused for every preview, and it is released in onStop, which runs
 * when the dialog is dismissed, including after the OK listener cancels it.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class BgMusicDialog extends BaseDialog {
	
	private ImageButton okButton;
	private RadioGroup musicGroup;
	private RadioButton noneRadio;
	private RadioButton loveRadio;
	private RadioButton dreamRadio;
	private RadioButton happinessRadio;
	private RadioButton childhoodRadio;
	private RadioButton nostalgiaRadio;
	private RadioButton rockRadio;
	private RadioButton storyRadio;
	private RadioButton sadRadio;
	private RadioButton travelRadio;
	private RadioButton partyRadio;
	private RadioButton youthRadio;
	private RadioButton vividRadio;
	private RadioButton joyfulRadio;
	
	private DialogTitleLayout titleLayout; 
	private Handler handler; 
	
	/**
	 * Created on the first preview and reset before each new data source; it stays null if no
	 * track is ever played.
	 */
	private MediaPlayer player = null;
	OffsetListener listener;
	/**
	 * Set to -1 here and handed with trackIndex to the listener on OK.
	 */
	int selectedIndex;
	/**
	 * 1 means no music, and 2 to 14 are the named tracks in the order of the radio buttons.
	 */
	int trackIndex;
	
	public BgMusicDialog(Context context, String musicPath, OffsetListener listener) {
		super(context);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bgmusicsetting_dlg);
		
		initButtons();
		initTitle();
		
		this.listener = listener;
		
		selectedIndex = -1;
		trackIndex = 1;
		// Checking this first gives a defined selection, track 1, when musicPath names no known
		// track.
		noneRadio.setChecked(true);	
		// The current music is checked last, so OK without a change returns it.
		selectTrack(musicPath);
	}
	
	private void initButtons() {
		okButton	= (ImageButton)findViewById(R.id.btn_complete);
		okButton.setOnClickListener(new BgMusicOkClickListener(this));
		
		noneRadio = (RadioButton)findViewById(R.id.bgmusic1);
		loveRadio = (RadioButton)findViewById(R.id.bgmusic2);
		dreamRadio = (RadioButton)findViewById(R.id.bgmusic3);
		happinessRadio = (RadioButton)findViewById(R.id.bgmusic4);
		childhoodRadio = (RadioButton)findViewById(R.id.bgmusic5);
		nostalgiaRadio = (RadioButton)findViewById(R.id.bgmusic6);
		rockRadio = (RadioButton)findViewById(R.id.bgmusic7);
		storyRadio = (RadioButton)findViewById(R.id.bgmusic8);
		sadRadio = (RadioButton)findViewById(R.id.bgmusic9);
		travelRadio = (RadioButton)findViewById(R.id.bgmusic10);
		partyRadio = (RadioButton)findViewById(R.id.bgmusic11);
		youthRadio = (RadioButton)findViewById(R.id.bgmusic12);
		vividRadio = (RadioButton)findViewById(R.id.bgmusic13);
		joyfulRadio = (RadioButton)findViewById(R.id.bgmusic14);

		musicGroup  = (RadioGroup)findViewById(R.id.bgmusic);
		musicGroup.setOnCheckedChangeListener(new BgMusicCheckListener(this));
	}
	
	/**
	 * Matches the file name case-insensitively, so "love.MP3" selects track 2. An unknown name
	 * changes nothing, and null throws because equalsIgnoreCase is called on it.
	 */
	private void selectTrack(String trackPath) {

		if(trackPath.equalsIgnoreCase("None")){
			trackIndex = 1;
			noneRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Love.mp3")){
			trackIndex = 2;
			loveRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Dream.mp3")){
			trackIndex = 3;
			dreamRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Happiness.mp3")){
			trackIndex = 4;
			happinessRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Childhood.mp3")){
			trackIndex = 5;
			childhoodRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Nostalgia.mp3")){
			trackIndex = 6;
			nostalgiaRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Rock.mp3")){
			trackIndex = 7;
			rockRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Story.mp3")){
			trackIndex = 8;
			storyRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Sad.mp3")){
			trackIndex = 9;
			sadRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Travel.mp3")){
			trackIndex = 10;
			travelRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Party.mp3")){
			trackIndex = 11;
			partyRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Youth.mp3")){
			trackIndex = 12;
			youthRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Vivid.mp3")){
			trackIndex = 13;
			vividRadio.setChecked(true);
		}else if(trackPath.equalsIgnoreCase("Joyful.mp3")){
			trackIndex = 14;
			joyfulRadio.setChecked(true);
		}
	}
	
	private void initTitle() {
		titleLayout = (DialogTitleLayout)findViewById(R.id.layout_title);
		handler = new WindowMoveHandler(this); 
		titleLayout.setHandler(handler); 
	}
	
	final void playMusic(String path){
		// For "Rock.mp3" this gives effectsAssetsPath + "/BackgroundMusic/Rock.mp3".
		String filePath = MediaFiles.effectsAssetsPath+"/"+"BackgroundMusic"+"/"+path;
		
		if(player == null){
			player = new MediaPlayer();
		}
		
		try{
			// reset returns the player to the idle state, which setDataSource requires when the
			// player was already prepared or playing.
			player.reset();

			player.setDataSource(filePath);
			// prepare blocks the calling thread until the file is ready; any failure is caught,
			// and after the reset no preview is playing.
			player.prepare();
			player.setLooping(true);
			player.start();
		}catch(Exception e){
			
		}
	}
	
	final void stopMusic(){
		if(player != null){
			// A player that was already reset or never started is left untouched.
			if(player.isPlaying()){
				player.reset();
			}
		}
	}
	
	private void releasePlayer(){
		if(player != null){
			if(player.isPlaying()){
				player.reset();
			}
			try{
				player.release();
			}catch(Exception e){
				
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releasing here frees the player whenever the dialog stops, for example after OK cancels
		// it.
		releasePlayer();
	}
}
