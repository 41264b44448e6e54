/*
 * Asks a yes/no question about the hammer tool, using the shared yes/no layout with this dialog's
 * own header and question text. Yes returns RESULT_OK and no returns RESULT_CANCELED to the
 * activity that started it for a result. Both close the dialog with a slide transition.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;

public class HammerDialog extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.base_dialog_yes_no);    

		// Set before any click so that leaving with back also reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
        
		((TextView)findViewById(R.id.yesno_header)).setText(R.string.others_cannot_use_hammer);	
		((TextView)findViewById(R.id.yesno_question)).setText(R.string.others_you_do_not_have_the_proper_tool);	
		
		Button yes = (Button)findViewById(R.id.yesno_yes);
		yes.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {								
				// This is the only path that replaces the cancelled default.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});

		Button no = (Button)findViewById(R.id.yesno_no);
		no.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
		
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	
}
