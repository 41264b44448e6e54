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
 * A one-button dialog expecting string extras header_text and body_text; it returns RESULT_OK
 * when accepted.
 */
public class AcceptDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// All possible sounds should be controlled
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Don't show the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature requested above must precede this call.
        setContentView(R.layout.base_dialog_accept);
        
        // load the message from the bundle
        ((TextView)findViewById(R.id.accept_header)).setText(getIntent().getExtras().getString("header_text"));
        ((TextView)findViewById(R.id.accept_message)).setText(getIntent().getExtras().getString("body_text"));
        
        // set up the "accept" button
        Button accept = (Button)findViewById(R.id.accept_button);
        // Only this button gives RESULT_OK; leaving by back keeps the default RESULT_CANCELED.
        accept.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				finish();
		        // Set right after finish so it applies to closing this dialog.
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);				
			}
        });
	}
}
