/*
 * Shows the end-of-level score, plays the level-completed sound and sets the level number as the
 * result code for the caller. Slot and level come from the intent extras "game_slot" and
 * "game_level" and are looked up in RandomCollection. For each of five movement types the score is
 * the remaining moves times points per move; the sum gives the total and the count of extra
 * exchanges shown for the next level.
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
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.RandomSlot;
import com.selneto.amathing.model.Movements;
import com.selneto.amathing.model.Movements.MovementType;

public class EndingLevelPanel extends Activity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
	    setVolumeControlStream( AudioManager.STREAM_MUSIC );
	    requestWindowFeature( Window.FEATURE_NO_TITLE );
	    setContentView( R.layout.base_game_panel_ending_level );
	    
	    // getExtras is used without a null check, and a missing int key reads as 0.
	    int slot = getIntent().getExtras().getInt( "game_slot" );
	    int level = getIntent().getExtras().getInt( "game_level" );
	    
	    RandomSlot rs = RandomCollection.getInstance().getSlot( slot );
	    GameLevel gl = rs.getGameLevel( level );    
	    // Remaining counts and point values both come from the movements of gl.getCurrent().
	    Movements moves = gl.getCurrent().getMovements();
	    
	    int leftEx = moves.getRemaining( MovementType.MOVEMENT_TYPE_EXCHANGE );
	    int leftFl = moves.getRemaining( MovementType.MOVEMENT_TYPE_FLIP );
	    int leftDr = moves.getRemaining( MovementType.MOVEMENT_TYPE_DRAG );
	    int leftTe = moves.getRemaining( MovementType.MOVEMENT_TYPE_TELEPORT );
	    int leftFu = moves.getRemaining( MovementType.MOVEMENT_TYPE_FUSION );
	    int pntEx = moves.getPointsPer( MovementType.MOVEMENT_TYPE_EXCHANGE );
	    int pntFl = moves.getPointsPer( MovementType.MOVEMENT_TYPE_FLIP );
	    int pntDr = moves.getPointsPer( MovementType.MOVEMENT_TYPE_DRAG );
	    int pntTe = moves.getPointsPer( MovementType.MOVEMENT_TYPE_TELEPORT );
	    int pntFu = moves.getPointsPer( MovementType.MOVEMENT_TYPE_FUSION );
	    
	    ((TextView)findViewById( R.id.game_ending_exchange_operation )).setText( String.valueOf( leftEx ) + " x " + String.valueOf( pntEx ) + " = " );
	    ((TextView)findViewById( R.id.game_ending_flips_operation )).setText( String.valueOf( leftFl ) + " x " + String.valueOf( pntFl ) + " = " );
	    ((TextView)findViewById( R.id.game_ending_drags_operation )).setText( String.valueOf( leftDr ) + " x " + String.valueOf( pntDr ) + " = " );
	    ((TextView)findViewById( R.id.game_ending_teleports_operation )).setText( String.valueOf( leftTe ) + " x " + String.valueOf( pntTe ) + " = " );
	    ((TextView)findViewById( R.id.game_ending_fusions_operation )).setText( String.valueOf( leftFu ) + " x " + String.valueOf( pntFu ) + " = " );
	    ((TextView)findViewById( R.id.game_ending_exchange_subtotal )).setText( String.valueOf( leftEx * pntEx ) );
	    ((TextView)findViewById( R.id.game_ending_flips_subtotal )).setText( String.valueOf( leftFl * pntFl ) );
	    ((TextView)findViewById( R.id.game_ending_drags_subtotal )).setText( String.valueOf( leftDr * pntDr ) );
	    ((TextView)findViewById( R.id.game_ending_teleports_subtotal )).setText( String.valueOf( leftTe * pntTe ) );
	    ((TextView)findViewById( R.id.game_ending_fusions_subtotal )).setText( String.valueOf( leftFu * pntFu ) );
	    // With 3 exchanges left at 50 points and 2 flips at 100, the rest 0: 150 + 200 = 350.
	    int total = leftEx * pntEx + leftFl * pntFl + leftDr * pntDr + leftTe * pntTe + leftFu * pntFu;
	    ((TextView)findViewById( R.id.game_ending_total_operation )).setText( "Total = " + total );
	    // One exchange per full 250 points, at most 5: 350 gives 1, 249 gives 0, and 2000 gives 8,
	    // capped to 5.
	    int nuEx = Math.min( 5, total / 250 ); 
	    ((TextView)findViewById( R.id.game_ending_get_additional )).setText( String.format( getString( R.string.others_n_exchanges_for_next_level ), nuEx ) );      
		
	    Button continueButton = (Button)findViewById( R.id.game_ending_continue );
	    continueButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				finish();
				overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
			}
		});
		
		// The level number itself is the result code, not RESULT_OK.
		setResult( level );
		
		SoundManager.getInstance().play( SoundManager.Sound.SOUND_LEVEL_COMPLETED );
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}	
}
