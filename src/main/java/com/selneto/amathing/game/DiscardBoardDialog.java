/*
 * Shows a yes/no dialog screen with a fixed header and question, returning RESULT_OK when yes is
 * pressed and RESULT_CANCELED for no or for leaving any other way.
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

public class DiscardBoardDialog extends Activity
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
	    setVolumeControlStream( AudioManager.STREAM_MUSIC );
	    requestWindowFeature( Window.FEATURE_NO_TITLE );
	    setContentView( R.layout.base_dialog_yes_no );
		// Set before any button is pressed, so leaving with back still reports a cancel to the
		// caller.
		setResult( RESULT_CANCELED );
		
		((TextView)findViewById( R.id.yesno_header )).setText( R.string.others_cannot_discard_board );
		((TextView)findViewById( R.id.yesno_question )).setText( R.string.others_you_do_not_have_the_proper_tool );
		
		Button yes = (Button)findViewById( R.id.yesno_yes );
		yes.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				setResult( RESULT_OK );	
				
				finish();
				// Runs right after finish so the closing uses these slide animations instead of
				// the default transition.
				overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
			}
		});
		
		Button button = (Button)findViewById( R.id.yesno_no );
		button.setOnClickListener( new View.OnClickListener()
		{
			@Override
            public void onClick( View v )
            {
           		setResult( RESULT_CANCELED );
           		
                finish();
        		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
            }
		});		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}	
}
