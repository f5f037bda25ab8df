/*
 * Plays a timed tutorial. onCreate hides every text, every arrow and the button, then posts
 * stepRunnable on the button one second later. Each advanceStep call acts on the current step and
 * then increments it. Steps 0 to 2 swap the background, reveal one arrow and text pair, and post
 * stepRunnable again after another second. Step 3 shows the button and posts nothing, which ends
 * the chain.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;

public class Tutorial2Activity extends Activity {
	
	private LinearLayout bgLayout;
	private TextView text1, text2, text3;
	Runnable stepRunnable;
	private ImageView arrow1, arrow2, arrow3;
	private Button nextButton;
	private int step;
	
	private void bindViews() {
		bgLayout = (LinearLayout)this.findViewById(R.id.tutorial_bg2);
		text1 = (TextView)this.findViewById(R.id.t2txt1);
		text2 = (TextView)this.findViewById(R.id.t2txt2);
		text3 = (TextView)this.findViewById(R.id.t2txt3);
		text1.setVisibility(View.INVISIBLE);
		text2.setVisibility(View.INVISIBLE);
		text3.setVisibility(View.INVISIBLE);
		
		arrow1 = (ImageView)this.findViewById(R.id.t2arrow1);
		arrow2 = (ImageView)this.findViewById(R.id.t2arrow2);
		arrow3 = (ImageView)this.findViewById(R.id.t2arrow3);
		arrow1.setVisibility(View.INVISIBLE);
		arrow2.setVisibility(View.INVISIBLE);
		arrow3.setVisibility(View.INVISIBLE);
		
		nextButton = (Button)this.findViewById(R.id.t2btn1);
		nextButton.setVisibility(View.INVISIBLE);
		nextButton.setOnClickListener(new Tutorial2CloseListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial2);
		
		// step starts at 0, so the first advanceStep call draws the second background along with
		// arrow1 and text1.
		step = 0;
		
		bindViews();
		stepRunnable = new Tutorial2Runner(this);
		nextButton.postDelayed(stepRunnable, 1000);
	}
	
	final void advanceStep() {
		
		switch(step) {
		case 0:			
			bgLayout.setBackgroundResource(R.drawable.tutorial2_bg2);
			arrow1.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
			
			nextButton.postDelayed(stepRunnable, 1000);
			break;
		case 1:

			bgLayout.setBackgroundResource(R.drawable.tutorial2_bg3);

			arrow2.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			
			nextButton.postDelayed(stepRunnable, 1000);
			
			break;
		case 2:
			
			bgLayout.setBackgroundResource(R.drawable.tutorial2_bg4);

			arrow3.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			
			nextButton.postDelayed(stepRunnable, 1000);

			break;
		case 3:
			nextButton.setVisibility(View.VISIBLE);
			break;
		}
		
		// Because the increment comes after the switch, a call at step 4 or later matches no case
		// and only raises step further.
		step++;

	}
	
	@Override
	public void onBackPressed() {
		// disabled during tutorial
	}

}
