/*
 * Shows the briefing screen before a random-mode level. The slot and level numbers from the
 * launching intent are resolved through the RandomCollection singleton to a GameLevel and its
 * current GameSnapshot, which fill the header and the equalities target. When achievements are on,
 * the lower section shows reached achievements. Otherwise it shows an icon and a count for each of
 * the five movement types, switched to an off icon and a fixed text color when none remain. The
 * continue button closes the screen, and the level number goes back to the caller as the result
 * code.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.RandomSlot;
import com.selneto.amathing.model.GameSnapshot;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Objectives.ObjectiveType;

public class StartingLevelPanel extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must run before setContentView, because Android fixes window features once content is
        // added and throws if they are requested later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final boolean withAchievements = AchievementManager.getInstance().areAchievementsActivated();

		// Both this choice and the branch further down read the same final flag, so the view ids
		// looked up below always belong to the layout inflated here.
		if (withAchievements) setContentView(R.layout.base_game_panel_starting_level);
		else 				  setContentView(R.layout.base_game_panel_starting_level_noachieve);

        // Both extras are required: getExtras() returns null when the intent carries none, and
        // getInt falls back to 0 for a missing key.
        final int gameSlot = getIntent().getExtras().getInt("game_slot");
        final int gameLevel = getIntent().getExtras().getInt("game_level");

        // The slot number selects the level set and the level number selects the GameLevel; game
        // is that level's current state, read below for the movement counts.
        final RandomSlot slot = RandomCollection.getInstance().getSlot(gameSlot);
        final GameLevel level = slot.getGameLevel(gameLevel);
        final GameSnapshot game = level.getCurrent();

        /** Header */
        TextView header = (TextView)findViewById(R.id.starting_level_header);
        // Fills the n-of-m template with this level number and the slot's level total; for
        // example, level 3 in a slot of 20 supplies 3 and 20.
        header.setText(String.format(getString(R.string.game_level_n_of_m), gameLevel, slot.getTotalLevels()));

        /** Equalities */
        final int equalitiesRequired = level.getCurrent().getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES);
        TextView equalities = (TextView)findViewById(R.id.starting_level_equalities);
        // A pending count of exactly 1 picks the singular template; any other count, including 0,
        // uses the plural template.
        equalities.setText(equalitiesRequired == 1
			? String.format(getString(R.string.game_n_equalitiy), 1)
			: String.format(getString(R.string.game_n_equalities), equalitiesRequired) 
			  + "\n\n" + String.format("%s", getString(R.string.game_to_clear_level)));

		if (withAchievements) {

			// Achievements //
	        final AchievementsView achView = new AchievementsView((View)findViewById(R.id.starting_level_layout_achievements));
	        achView.replaceReachedAchievements();

		} else {

	        /** Exchange */
	        ((ImageView)findViewById(R.id.starting_level_exchange_image))
					.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE) > 0
			  			? R.drawable.mov_exchange
						: R.drawable.mov_exchange_off );
	        // Every movement block follows the same pattern: the active icon when the remaining
	        // count is above 0 and the off icon otherwise, the count formatted into its template,
	        // and the fixed color applied when the count is 0 or less. For example, 2 exchanges
	        // left keeps the default look, while 0 switches both icon and text.
	        final TextView exchangeText = (TextView)findViewById(R.id.starting_level_exchange_text);
	        exchangeText.setText(String.format(getString(R.string.others_n_exchanges), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE)));
	        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE) <= 0)
	        	((TextView)findViewById(R.id.starting_level_exchange_text)).setTextColor(0xFF404040);

	        /** Flips */
	        ((ImageView)findViewById(R.id.starting_level_flips_image))
					.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP) > 0
			  			? R.drawable.mov_flip
						: R.drawable.mov_flip_off );
	        final TextView flipsText = (TextView)findViewById(R.id.starting_level_flips_text);
	        flipsText.setText(String.format(getString(R.string.others_n_flips), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP)));
	        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP) <= 0)
	        	((TextView)findViewById(R.id.starting_level_flips_text)).setTextColor(0xFF404040);

	        /** Drags */
	        ((ImageView)findViewById(R.id.starting_level_drags_image))
					.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG) > 0
			  			? R.drawable.mov_drag
						: R.drawable.mov_drag_off );
	        final TextView dragsText = (TextView)findViewById(R.id.starting_level_drags_text);
	        dragsText.setText(String.format(getString(R.string.others_n_drags), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG)));
	        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG) <= 0)
	        	((TextView)findViewById(R.id.starting_level_drags_text)).setTextColor(0xFF404040);

	        /** Fusions */
	        ((ImageView)findViewById(R.id.starting_level_fusions_image))
					.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION) > 0
				  		? R.drawable.mov_fussion
						: R.drawable.mov_fussion_off );
	        final TextView fusionsText = (TextView)findViewById(R.id.starting_level_fusions_text);
	        fusionsText.setText(String.format(getString(R.string.others_n_fusions), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION)));
	        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION) <= 0)
	        	((TextView)findViewById(R.id.starting_level_fusions_text)).setTextColor(0xFF404040);

	        /** Teleports */
	        ((ImageView)findViewById(R.id.starting_level_teleports_image))
					.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT) > 0
			  			? R.drawable.mov_teleport
						: R.drawable.mov_teleport_off );
	        final TextView teleportsText = (TextView)findViewById(R.id.starting_level_teleports_text);
	        teleportsText.setText(String.format(getString(R.string.others_n_teleports), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT)));
	        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT) <= 0)
	        	((TextView)findViewById(R.id.starting_level_teleports_text)).setTextColor(0xFF404040);

		}

        /** Continue button */
        final Button cont = (Button)findViewById(R.id.starting_level_continue);
        // Closes only this screen, and the caller resumes with the result set at the end of
        // onCreate.
        cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
		    	// Must come right after finish() so that these slide animations replace the
		    	// default transition for this exit.
		    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

        // The level number itself is the result code, not RESULT_OK. Because it is set during
        // creation, the caller receives it whether the screen closes through the continue button
        // or the back key.
        this.setResult(gameLevel);

	}

	@Override
	public void onDestroy() {
		// Adds nothing to the default teardown.
		super.onDestroy();
	}

}
