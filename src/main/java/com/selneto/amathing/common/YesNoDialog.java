package com.selneto.amathing.common;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;

/**
 * A two-button dialog expecting string extras header_text and body_text; it returns RESULT_OK for
 * yes and RESULT_CANCELED for no.
 */
public class YesNoDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With the media volume stream set, the volume keys adjust that stream while this dialog
		// is shown.
		super.onCreate(savedInstanceState);
		
		// All possible sounds should be controlled
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Don't show the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title feature must be requested before setContentView or the framework throws.
        setContentView(R.layout.base_dialog_yes_no);
        
        // prepare the return value
        setResult(RESULT_CANCELED);
        
        // load the question from the bundle
        String headerText = getIntent().getExtras().getString("header_text");
        // getExtras fails if the intent was started with no extras at all.
        String bodyText = getIntent().getExtras().getString("body_text");
        
        // show the text on the views
        ((TextView)findViewById(R.id.yesno_header)).setText(headerText);
        ((TextView)findViewById(R.id.yesno_question)).setText(bodyText);
        
        // set up the "yes" button
        Button yes = (Button)findViewById(R.id.yesno_yes);
        yes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// return the "ok" value, and close the dialog
				setResult(RESULT_OK);
				finish();
		        // Called after finish so the exit uses these slide animations.
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);				
			}
        });

        // set up the "no" button
        Button no = (Button)findViewById(R.id.yesno_no);
        no.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// cancel the dialog
				setResult(RESULT_CANCELED);
				finish();
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);				
			}
        });
	}
	
	//****************************************************************************
    // Called when the activity is destroyed
    @Override
    public void onDestroy() {
          super.onDestroy();
    }
}
