/*
 * Runs a timed tutorial screen: a first arrow and text appear, then a second pair, then the
 * button, each step posted a second after the one before. Back does nothing here, and the button
 * is wired to a Tutorial1CloseListener.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;

public class Tutorial1Activity extends Activity{

	private View tutorialBottom;
	private int step;
	Runnable nextStepTask;
	private TextView text1;
	private TextView text2;
	private ImageView arrow1;
	private ImageView arrow2;
	private Button nextButton;

	@Override
	public void onBackPressed() {
	}
	final void advanceStep()
	{
		// Acts on the current step, then increments it. Steps 0 and 1 post nextStepTask again a
		// second later and step 2 does not, so the chain ends once the button shows; later calls
		// only count up.
		switch(step) {
		case 0:
			tutorialBottom.setBackgroundResource(R.drawable.tutorial1_bottom2);
			arrow1.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
			nextButton.postDelayed(nextStepTask, 1000);
			break;
			
		case 1:
			tutorialBottom.setBackgroundResource(R.drawable.tutorial1_bottom3);
			arrow2.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			nextButton.postDelayed(nextStepTask, 1000);
			break;
			
		case 2:
			nextButton.setVisibility(View.VISIBLE);
			break;
			
		}
		
		step++;
	}

	private void initViews()
	{
		tutorialBottom = findViewById(R.id.tutorial_bottom);
		
		text1 = (TextView)findViewById(R.id.txt_t11);
		text1.setVisibility(View.INVISIBLE);

		text2 = (TextView)findViewById(R.id.txt_t12);
		text2.setVisibility(View.INVISIBLE);

		arrow1 = (ImageView)findViewById(R.id.t1arrow1);
		arrow1.setVisibility(View.INVISIBLE);

		arrow2 = (ImageView)findViewById(R.id.t1arrow2);
		arrow2.setVisibility(View.INVISIBLE);

		nextButton = (Button)findViewById(R.id.t1btn1);
		// Hidden until step 2.
		nextButton.setVisibility(View.INVISIBLE);
		nextButton.setOnClickListener(new Tutorial1CloseListener(this)); 
						
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial1);

		// The counter starts at 0 before the first task is posted a second later.
		step = 0;

		initViews();

		nextStepTask = new Tutorial1Runner(this);
		nextButton.postDelayed(nextStepTask, 1000);
	}
}
