/*
 * Keeps the in-game score panel in step with the current game state. The constructor looks up
 * every counter, icon, label and battery widget in the given GameView once, caches them in fields,
 * and gives the numeric texts and their "back" twins a digital-style typeface loaded from the app
 * assets. updateScorer is then called with the current level and snapshot to refresh the remaining
 * movement counts, the movement icons (off, normal or red), the pending objectives and the header
 * labels. Puzzle levels hide the score value and both batteries and show pack and puzzle labels
 * instead. Other levels show the score and how far the partial points have got toward the next
 * earned exchange or special movement. The view passed to the constructor must contain all the ids
 * it looks up.
 */
package com.selneto.amathing.game;

import static com.selneto.amathing.model.Score.ScoreIndicators.SCORE_INDICATOR_PARTIAL_POINTS;
import static com.selneto.amathing.model.Score.ScoreIndicators.SCORE_INDICATOR_POINTS;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.model.GameSnapshot;
import com.selneto.amathing.model.Movements;
import com.selneto.amathing.model.Movements.MovementParam;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Objectives.ObjectiveParam;
import com.selneto.amathing.model.Objectives.ObjectiveType;
import com.selneto.amathing.model.Score;

public class ScorerView 
{
	/**
	 * Loaded once in the constructor and shared by every numeric TextView of the panel.
	 */
	protected Typeface numbersFont_;
	protected TextView exchanges_;
	protected TextView flips_;
	protected TextView drags_;
	protected TextView teleports_;
	protected TextView fusions_;
	protected ImageView exchangeImage_;
	protected ImageView flipImage_;
	protected ImageView dragImage_;
	protected ImageView teleportImage_;
	protected ImageView fusionImage_;
	
	/**
	 * Objective widgets: pending equalities and cascades, the minimum-length parameter, and the
	 * two objective icons.
	 */
	protected TextView equalities_;
	protected TextView cascades_;
	protected TextView minLength_;
	protected ImageView cascadesImage_;
	protected ImageView minLengthImage_;
	
	/**
	 * Header widgets; the value and its "back" twin are hidden or shown together, depending on the
	 * level kind.
	 */
	protected TextView pointsText_;
	protected TextView pointsValue_;
	protected TextView pointsValueBack_;
	
	protected  TextView levelText_;
	protected  TextView levelValue_;
	protected  TextView levelValueBack_;

	/**
	 * Battery images whose drawable level encodes progress toward the next earned movement; the
	 * Num views show the points still missing.
	 */
	protected ImageView movementsBattery_;
	protected ImageView exchangesBattery_;
	
	protected TextView movementsBatteryNum_;
	protected TextView exchangesBatteryNum_;
	
	public ScorerView(AssetManager assetManager, GameView view)
	{
		// The asset must exist in the app's assets folder under exactly this name, or the typeface
		// cannot be created.
		numbersFont_ = Typeface.createFromAsset(assetManager, "SF Digital Readout Heavy.ttf");

		exchanges_ = (TextView) view.findViewById(R.id.game_scorer_exchange_value);
		flips_ = (TextView) view.findViewById(R.id.game_scorer_flip_value);
		drags_ = (TextView) view.findViewById(R.id.game_scorer_drag_value);
		teleports_ = (TextView) view.findViewById(R.id.game_scorer_teleport_value);
		fusions_ = (TextView) view.findViewById(R.id.game_scorer_fusion_value);

		exchangeImage_ = (ImageView) view.findViewById(R.id.game_scorer_exchange_image);
		flipImage_ = (ImageView) view.findViewById(R.id.game_scorer_flip_image);
		dragImage_ = (ImageView) view.findViewById(R.id.game_scorer_drag_image);
		teleportImage_ = (ImageView) view.findViewById(R.id.game_scorer_teleport_image);
		fusionImage_ = (ImageView) view.findViewById(R.id.game_scorer_fusion_image);

		
		equalities_ = (TextView) view.findViewById(R.id.game_scorer_eq_value);
		cascades_ = (TextView) view.findViewById(R.id.game_scorer_cascades_value);
		minLength_ = (TextView) view.findViewById(R.id.game_scorer_minlength_value);
		
		cascadesImage_ = (ImageView) view.findViewById(R.id.game_scorer_cascades_image);
		minLengthImage_ = (ImageView) view.findViewById(R.id.game_scorer_minlength_image);

		pointsText_ = (TextView) view.findViewById(R.id.game_scorer_score_text);
		pointsValue_ = (TextView) view.findViewById(R.id.game_scorer_score_value);
		pointsValueBack_ = (TextView) view.findViewById(R.id.game_scorer_score_value_back);

		levelText_ = (TextView) view.findViewById(R.id.game_scorer_level_text);
		levelValue_ = (TextView) view.findViewById(R.id.game_scorer_level_value);
		levelValueBack_ = (TextView) view.findViewById(R.id.game_scorer_level_value_back);

		movementsBattery_ = (ImageView) view.findViewById(R.id.game_scorer_movements_battery);
		exchangesBattery_ = (ImageView) view.findViewById(R.id.game_scorer_exchange_battery);

		movementsBatteryNum_ = (TextView) view.findViewById(R.id.game_scorer_movements_battery_num);
		exchangesBatteryNum_ = (TextView) view.findViewById(R.id.game_scorer_exchanges_battery_num);

		
		// The "back" views of the counters are looked up inline rather than stored, because only
		// their typeface is set; their text is never changed here.
		exchanges_.setTypeface(numbersFont_);
		flips_.setTypeface(numbersFont_);
		drags_.setTypeface(numbersFont_);
		teleports_.setTypeface(numbersFont_);
		fusions_.setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_exchange_value_back)).setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_flip_value_back)).setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_drag_value_back)).setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_teleport_value_back)).setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_fusion_value_back)).setTypeface(numbersFont_);
		
		((TextView) view.findViewById(R.id.game_scorer_eq_value_back)).setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_cascades_value_back)).setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_minlength_value_back)).setTypeface(numbersFont_);
		((TextView) view.findViewById(R.id.game_scorer_eq_text)).setTypeface(numbersFont_);
		equalities_.setTypeface(numbersFont_);
		cascades_.setTypeface(numbersFont_);
		minLength_.setTypeface(numbersFont_);
		
		pointsText_.setTypeface(numbersFont_);
		pointsValue_.setTypeface(numbersFont_);
		pointsValueBack_.setTypeface(numbersFont_);
		
		levelText_.setTypeface(numbersFont_);
		levelValue_.setTypeface(numbersFont_);
		levelValueBack_.setTypeface(numbersFont_);
	}
	
	/**
	 * Reads every shown value from the snapshot on each call, so it can be called after any move
	 * to redraw the whole panel.
	 */
	public void updateScorer(GameLevel gameLevel, GameSnapshot game, GameView view)
	{
		// Counters show the remaining uses of each movement type, straight from the snapshot's
		// Movements.
		exchanges_.setText(String.valueOf(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE)));
		flips_.setText(String.valueOf(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP)));
		drags_.setText(String.valueOf(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG)));
		teleports_.setText(String.valueOf(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT)));
		fusions_.setText(String.valueOf(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION)));

		// A type with an initial count of 0 is unavailable in this level and gets its "off" icon.
		// The exchange icon turns red once the remaining count drops to
		// Movements.EXCHANGES_TOO_LOW or below, not only at zero.
		exchangeImage_.setImageResource(game.getMovements().getInitial(MovementType.MOVEMENT_TYPE_EXCHANGE) == 0 ? R.drawable.mov_exchange_off : 
										(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE) > Movements.EXCHANGES_TOO_LOW ? R.drawable.mov_exchange  : R.drawable.mov_exchange_red));
		// Flip, drag, teleport and fusion turn red only when none remain (remaining 0 or less).
		flipImage_.setImageResource(game.getMovements().getInitial(MovementType.MOVEMENT_TYPE_FLIP) == 0 ? R.drawable.mov_flip_off : 
										(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP) > 0 ? R.drawable.mov_flip  : R.drawable.mov_flip_red));
		dragImage_.setImageResource(game.getMovements().getInitial(MovementType.MOVEMENT_TYPE_DRAG) == 0 ? R.drawable.mov_drag_off : 
										(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG) > 0 ? R.drawable.mov_drag  : R.drawable.mov_drag_red));
		teleportImage_.setImageResource(game.getMovements().getInitial(MovementType.MOVEMENT_TYPE_TELEPORT) == 0 ? R.drawable.mov_teleport_off : 
										(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT) > 0 ? R.drawable.mov_teleport  : R.drawable.mov_teleport_red));
		fusionImage_.setImageResource(game.getMovements().getInitial(MovementType.MOVEMENT_TYPE_FUSION) == 0 ? R.drawable.mov_fussion_off : 
										(game.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION) > 0 ? R.drawable.mov_fussion  : R.drawable.mov_fussion_red));

		equalities_.setText(String.valueOf(game.getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES)));
		cascades_.setText(String.valueOf(game.getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_CASCADES)));
		// Unlike the two counters above, this shows a parameter of the objectives rather than a
		// pending count.
		minLength_.setText(String.valueOf(game.getObjectives().getParam(ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH)));

		// The cascades icon stays lit while cascades are still pending and goes off once none are
		// left.
		cascadesImage_.setImageResource(game.getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_CASCADES) > 0 ? R.drawable.cascades : R.drawable.cascades_off);
		// The complexity icon is lit only when the minimum length is above 3: a value of 3 shows
		// it off, 4 shows it on.
		minLengthImage_.setImageResource(game.getObjectives().getParam(ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH) > 3 ? R.drawable.complexity : R.drawable.complexity_off);

		// Exact class comparison: a subclass of PuzzleLevel would take the score branch below.
		if (gameLevel.getClass() == PuzzleLevel.class)
		{
			// In puzzle mode the score slot shows the pack id as its label, and the level slot
			// carries the puzzle number.
			pointsText_.setText("PACK " + ((PuzzleLevel)gameLevel).getPackId());
			pointsValue_.setVisibility(View.INVISIBLE);
			pointsValueBack_.setVisibility(View.INVISIBLE);
			levelValue_.setText(String.valueOf(gameLevel.getLevelId()));
			levelText_.setText("PUZZLE");

			// Both batteries and their numbers are hidden, since points do not earn movements
			// here.
			movementsBattery_.setVisibility(View.INVISIBLE);
			exchangesBattery_.setVisibility(View.INVISIBLE);
			
			movementsBatteryNum_.setVisibility(View.INVISIBLE);
			exchangesBatteryNum_.setVisibility(View.INVISIBLE);

		}
		else
		{
			pointsText_.setText("SCORE");
			pointsValue_.setText(String.valueOf(game.getScore().getValue(SCORE_INDICATOR_POINTS)));
			// Visibility is set back explicitly on every call, so widgets hidden earlier by the
			// puzzle branch appear again.
			pointsValue_.setVisibility(View.VISIBLE);
			pointsValueBack_.setVisibility(View.VISIBLE);
			levelValue_.setText(String.valueOf(gameLevel.getLevelId()));
			levelText_.setText("LEVEL");

			movementsBattery_.setVisibility(View.VISIBLE);
			exchangesBattery_.setVisibility(View.VISIBLE);
			
			movementsBatteryNum_.setVisibility(View.VISIBLE);
			exchangesBatteryNum_.setVisibility(View.VISIBLE);
			
			Score score = game.getScore();
			// Partial points drive both batteries; each battery cycles every time they pass a
			// multiple of its threshold.
			int partialPoints = score.getValue(SCORE_INDICATOR_PARTIAL_POINTS);
			
			Movements movements = game.getMovements();
			// Points needed to earn one exchange, and points needed to earn one of the special
			// movements.
			int pointsForExchange = movements.getParameter(MovementParam.MOVEMENT_PARAM_POINTS_EXCHANGES);
			int pointsForOthers = movements.getParameter(MovementParam.MOVEMENT_PARAM_POINTS_SPECIAL);
			// Battery level 0-9 shows progress towards the next earned movement; 11 when not applicable
			int batteryExchangeImage = 11;
			// Level 0 to 9 is the fraction of the current cycle, in tenths. Example: threshold 50,
			// partial 37 gives 37 % 50 = 37, then 10 * 37 / 50 = 7.4, truncated to 7. The
			// threshold > 0 guard also prevents a division by zero.
			if ( pointsForExchange > 0 && movements.getInitial(MovementType.MOVEMENT_TYPE_EXCHANGE) > 0 )
				batteryExchangeImage = (int) (10.f * (partialPoints % pointsForExchange) / pointsForExchange);
			// Level 11 remains when there is no threshold or exchanges are unavailable in this
			// level.
			exchangesBattery_.setImageLevel( batteryExchangeImage );
			if ( pointsForExchange > 0 )
			{
				// The remainder is always below the threshold, so this ranges from 1 to the
				// threshold. Example: 50 - 120 % 50 = 30, shown as "30"; a result of 5 shows as
				// "05". With no threshold the text is left unchanged.
				int leftForExchangeBattery = pointsForExchange - partialPoints % pointsForExchange;
				exchangesBatteryNum_.setText(String.format("%02d", leftForExchangeBattery));
			}
				
			int batteryOthersImage = 11;
			// The special battery counts if any one of the four special types starts with at least
			// one use.
			if ( pointsForOthers > 0 && ( movements.getInitial(MovementType.MOVEMENT_TYPE_FLIP) > 0 || 
										  movements.getInitial(MovementType.MOVEMENT_TYPE_DRAG) > 0 ||
										  movements.getInitial(MovementType.MOVEMENT_TYPE_FUSION) > 0 ||
										  movements.getInitial(MovementType.MOVEMENT_TYPE_TELEPORT) > 0 ) )
				batteryOthersImage = (int) ( 10.f * ( partialPoints % pointsForOthers ) / pointsForOthers );
			movementsBattery_.setImageLevel( batteryOthersImage );
			
			if ( pointsForOthers > 0 )
			{
				// Same computation as for exchanges, using the special threshold: threshold 40 and
				// partial 95 give 40 - 15 = 25.
				int leftForOthersBattery = pointsForOthers - partialPoints % pointsForOthers;
				movementsBatteryNum_.setText(String.format("%02d", leftForOthersBattery));
			}
		}
	}

}
