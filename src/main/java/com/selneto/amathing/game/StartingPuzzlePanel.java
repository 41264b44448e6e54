/*
 * Shows the briefing screen before a puzzle. The pack name and level number from the launching
 * intent are resolved through the PuzzleCollection singleton to a PuzzleLevel and its current
 * PuzzleGame, whose objectives and movement counts fill the screen. It shows a header, a localized
 * description, the equalities still required, a minimum tile length when that length exceeds 3,
 * and an icon and count for each of the five movement types that switch to an off look when none
 * remain. The continue button closes the screen, and the puzzle level number returns to the caller
 * as the result code.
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
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.level.PuzzlePack;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Objectives.ObjectiveParam;
import com.selneto.amathing.model.Objectives.ObjectiveType;
import com.selneto.amathing.model.PuzzleGame;

public class StartingPuzzlePanel extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must run before setContentView, because Android fixes window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.base_game_panel_starting_puzzle);

        // Both extras are required: getExtras() returns null without any, getString yields null
        // for a missing pack name, and getInt falls back to 0.
        final String puzzlePack = getIntent().getExtras().getString("puzzle_pack");
        final int puzzleLevel = getIntent().getExtras().getInt("puzzle_level");

        final PuzzlePack pack = PuzzleCollection.getInstance().getPack(puzzlePack);
        // The casts require the pack to return a PuzzleLevel whose current state is a PuzzleGame,
        // or they throw ClassCastException.
        final PuzzleLevel level = (PuzzleLevel)pack.getGameLevel(puzzleLevel);
        final PuzzleGame game = (PuzzleGame)level.getCurrent();

        /** Header */
        TextView header = (TextView)findViewById(R.id.starting_puzzle_header);
        // The header always uses the pack's English name followed by the level id, whatever the
        // device language, while the description below is localized.
        header.setText(pack.getNameEN() + " " + level.getLevelId());

        /** Description */
        final TextView description = (TextView)findViewById(R.id.starting_puzzle_description);
		// Passes this activity as the context, with the pack name id and level id, so the game can
		// pick the description text for the current locale.
		description.setText(game.getLocalDescription(this, pack.getNameId(), level.getLevelId()));

        /** Equalities */
        TextView equalities = (TextView)findViewById(R.id.starting_puzzle_equalities);
        // Only the template is chosen here: exactly 1 pending equality picks the singular form,
        // and any other count, including 0, picks the plural. Both are then formatted with the
        // same count.
        final String nEqs = (game.getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES) == 1)
        				? getString(R.string.game_n_equalitiy)
        				: getString(R.string.game_n_equalities);
        equalities.setText(String.format(nEqs, game.getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES)));

        /** Min Length */
        TextView minLength = (TextView)findViewById(R.id.starting_puzzle_minlength);
        // Only a minimum above 3 is mentioned. For example, 5 shows the at-least-5-tiles text,
        // while 3 or less clears the field.
        int minTiles = game.getObjectives().getParam(ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH);
        if (minTiles > 3)
        	minLength.setText(String.format(getString(R.string.others_at_least_with_n_tiles), minTiles));
        else
        	minLength.setText("");

        /** Exchange */
        ((ImageView)findViewById(R.id.starting_puzzle_exchange_image))
				.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE) > 0
		  			? R.drawable.mov_exchange
					: R.drawable.mov_exchange_off );
        // Every movement block follows the same pattern: the active icon when the remaining count
        // is above 0 and the off icon otherwise, the count formatted into its template, and the
        // fixed text color when the count is 0 or less.
        final TextView exchangeText = (TextView)findViewById(R.id.starting_puzzle_exchange_text);
        exchangeText.setText(String.format(getString(R.string.others_n_exchanges), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE)));
        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE) <= 0)
        	((TextView)findViewById(R.id.starting_puzzle_exchange_text)).setTextColor(0xFF404040);

        /** Flips */
        ((ImageView)findViewById(R.id.starting_puzzle_flips_image))
				.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP) > 0
		  			? R.drawable.mov_flip
					: R.drawable.mov_flip_off );
        final TextView flipsText = (TextView)findViewById(R.id.starting_puzzle_flips_text);
        flipsText.setText(String.format(getString(R.string.others_n_flips), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP)));
        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP) <= 0)
        	((TextView)findViewById(R.id.starting_puzzle_flips_text)).setTextColor(0xFF404040);

        /** Drags */
        ((ImageView)findViewById(R.id.starting_puzzle_drags_image))
				.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG) > 0
		  			? R.drawable.mov_drag
					: R.drawable.mov_drag_off );
        final TextView dragsText = (TextView)findViewById(R.id.starting_puzzle_drags_text);
        dragsText.setText(String.format(getString(R.string.others_n_drags), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG)));
        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG) <= 0)
        	((TextView)findViewById(R.id.starting_puzzle_drags_text)).setTextColor(0xFF404040);

        /** Fusions */
        ((ImageView)findViewById(R.id.starting_puzzle_fusions_image))
				.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION) > 0
			  		? R.drawable.mov_fussion
					: R.drawable.mov_fussion_off );
        final TextView fusionsText = (TextView)findViewById(R.id.starting_puzzle_fusions_text);
        fusionsText.setText(String.format(getString(R.string.others_n_fusions), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION)));
        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION) <= 0)
        	((TextView)findViewById(R.id.starting_puzzle_fusions_text)).setTextColor(0xFF404040);

        /** Teleports */
        ((ImageView)findViewById(R.id.starting_puzzle_teleports_image))
				.setImageResource(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT) > 0
		  			? R.drawable.mov_teleport
					: R.drawable.mov_teleport_off );
        final TextView teleportsText = (TextView)findViewById(R.id.starting_puzzle_teleports_text);
        teleportsText.setText(String.format(getString(R.string.others_n_teleports), game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT)));
        if (game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT) <= 0)
        	((TextView)findViewById(R.id.starting_puzzle_teleports_text)).setTextColor(0xFF404040);

        /** Continue button */
        final Button cont = (Button)findViewById(R.id.starting_puzzle_continue);
        // Closes only this screen, and the caller resumes with the result set at the end of
        // onCreate.
        cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
		    	// Must follow finish() so that these slide animations apply to this exit.
		    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

        // The puzzle level number is the result code itself. It is set during creation, so the
        // caller gets it however the screen closes.
        this.setResult(puzzleLevel);

	}

	@Override
	public void onDestroy() {
		// Adds nothing to the default teardown.
		super.onDestroy();
	}

}
