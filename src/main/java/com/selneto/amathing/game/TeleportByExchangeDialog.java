/*
 * Presents the out-of-exchanges question from the string resources as a yes/no dialog and reports
 * the answer only through the activity result: RESULT_OK for yes, and RESULT_CANCELED for no or
 * for leaving any other way.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;

public class TeleportByExchangeDialog extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.base_dialog_yes_no);

		// Set as the default before any answer, so closing with the back key reports a refusal.
		this.setResult(Activity.RESULT_CANCELED);

		((TextView)findViewById(R.id.yesno_header)).setText(R.string.others_you_are_out_of_exchanges);

		((TextView)findViewById(R.id.yesno_question))
			.setText(R.string.others_you_are_out_of_exchanges_do_you_want_to);

		/**
		 * Listeners
		 */
		final Button answerYes = (Button)findViewById(R.id.yesno_yes);
		answerYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setResult(Activity.RESULT_OK);

				finish();

		    	// Must follow finish() so that these slide animations apply to this exit.
		    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

			}
		});
		final Button answerNo = (Button)findViewById(R.id.yesno_no);
		answerNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setResult(Activity.RESULT_CANCELED);

				finish();

		    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

			}
		});

    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
