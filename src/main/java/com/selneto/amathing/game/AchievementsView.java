/*
 * Shows three achievement slots (bronze, silver and golden) in a HUD, each a layout holding a text
 * and a light image, fed from AchievementManager's current achievement per category.
 * showCurrentAchievements fills the slots at once with no animation. replaceReachedAchievements
 * checks each category: a completed one is forwarded in the manager and its slot slides out to the
 * left, and onAnimationEnd then slides the next achievement in from the right. The incoming
 * achievement fields carry that next achievement from replaceReachedAchievements to
 * incomingAnimation, so they must be set before incomingAnimation runs for that category.
 */
package com.selneto.amathing.game;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.achieve.AchievementManager.AchievementCategory;

public class AchievementsView implements AnimationListener
{							
	protected View main_;
	/**
	 * Achievement that incomingAnimation puts into the slot: the next one after a completed
	 * achievement, or the same one when it is not yet done; null hides the slot.
	 */
	protected Achievement incomingAchBronze_;
	protected Achievement incomingAchSilver_;
	protected Achievement incomingAchGolden_;
	RelativeLayout bronzeAchLayout_;
	RelativeLayout silverAchLayout_;
	RelativeLayout goldenAchLayout_;
	TextView bronzeAchText_;
	TextView silverAchText_;
	TextView goldenAchText_;
	ImageView bronzeLight_;
	ImageView silverLight_;
	ImageView goldenLight_;
	/**
	 * Outgoing animations move a slot from its place to 1000 pixels left, and incoming ones move
	 * it from 1000 pixels right back to its place; each category has its own objects so
	 * onAnimationEnd can tell them apart by reference.
	 */
	protected TranslateAnimation outgoingAnimBronze_;
	protected TranslateAnimation incomingAnimBronze_;
    protected TranslateAnimation outgoingAnimSilver_;
    protected TranslateAnimation incomingAnimSilver_;
    protected TranslateAnimation outgoingAnimGolden_;
    protected TranslateAnimation incomingAnimGolden_;

	/**
	 * The view passed in must contain all nine ids looked up below, because the fields are used
	 * later without null checks.
	 */
	public AchievementsView( View main )
	{
		// Get main HUD frame and text-views
		main_ = main;
		bronzeAchLayout_ = (RelativeLayout)main.findViewById( R.id.achievement_bronze_holder );
		silverAchLayout_ = (RelativeLayout)main.findViewById( R.id.achievement_silver_holder );
		goldenAchLayout_ = (RelativeLayout)main.findViewById( R.id.achievement_gold_holder );
		bronzeAchText_ = (TextView)main.findViewById( R.id.achievement_bronze_text );
		silverAchText_ = (TextView)main.findViewById( R.id.achievement_silver_text );
		goldenAchText_ = (TextView)main.findViewById( R.id.achievement_gold_text );
		bronzeLight_ = (ImageView)main.findViewById( R.id.achievement_bronze_light );
		silverLight_ = (ImageView)main.findViewById( R.id.achievement_silver_light );
		goldenLight_ = (ImageView)main.findViewById( R.id.achievement_gold_light );
		
		// Only the pixel deltas are fixed here; duration, start offset and listener are set each
		// time an animation is started.
		outgoingAnimBronze_ = new TranslateAnimation( 0.0f, -1000.0f, 0.0f, 0.0f );
		incomingAnimBronze_ = new TranslateAnimation( 1000.0f, 0.0f, 0.0f, 0.0f );
		outgoingAnimSilver_ = new TranslateAnimation( 0.0f, -1000.0f, 0.0f, 0.0f );
		incomingAnimSilver_ = new TranslateAnimation( 1000.0f, 0.0f, 0.0f, 0.0f );
		outgoingAnimGolden_ = new TranslateAnimation( 0.0f, -1000.0f, 0.0f, 0.0f );
		incomingAnimGolden_ = new TranslateAnimation( 1000.0f, 0.0f, 0.0f, 0.0f );
		
	}
	
	/**
	 * A null category hides its whole slot; otherwise the text is the description and the light
	 * shows only at completion 100 or more, so 99 stays dark while 100 or 120 is lit.
	 */
	public void showCurrentAchievements()
	{
		Achievement bronze = AchievementManager.getInstance().getCurrent( AchievementCategory.ACHIEVE_CATEGORY_BRONZE );
		Achievement silver = AchievementManager.getInstance().getCurrent( AchievementCategory.ACHIEVE_CATEGORY_SILVER );
		Achievement golden = AchievementManager.getInstance().getCurrent( AchievementCategory.ACHIEVE_CATEGORY_GOLDEN );
		
		if( bronze == null )
			bronzeAchLayout_.setVisibility( View.INVISIBLE );
		if( silver == null )
			silverAchLayout_.setVisibility( View.INVISIBLE );
		if( golden == null )
			goldenAchLayout_.setVisibility( View.INVISIBLE );
		
		if( bronze != null )
		{
			bronzeAchText_.setText( bronze.getDescription() );
			bronzeLight_.setVisibility( bronze.getCompletion() >= 100? View.VISIBLE: View.INVISIBLE);
		}
			
		if( silver != null )
		{
			silverAchText_.setText( silver.getDescription() );
			silverLight_.setVisibility( silver.getCompletion() >= 100? View.VISIBLE: View.INVISIBLE);
		}
			
		if( golden != null )
		{
			goldenAchText_.setText( golden.getDescription() );
			goldenLight_.setVisibility( golden.getCompletion() >= 100? View.VISIBLE: View.INVISIBLE);
		}
	}
	
	/**
	 * Categories with no current achievement are left as they are; for the others, a completed one
	 * keeps its finished text, advances the manager and starts the delayed slide-out, and an
	 * unfinished one slides straight back in with its text refreshed.
	 */
	public void replaceReachedAchievements()
	{
		Achievement currBronze = AchievementManager.getInstance().getCurrent( AchievementCategory.ACHIEVE_CATEGORY_BRONZE );
		Achievement currSilver = AchievementManager.getInstance().getCurrent( AchievementCategory.ACHIEVE_CATEGORY_SILVER );
		Achievement currGolden = AchievementManager.getInstance().getCurrent( AchievementCategory.ACHIEVE_CATEGORY_GOLDEN );
		
		if( currBronze != null )
		{
			if( currBronze.getCompletion() >= 100 )
			{
				// The finished description stays on screen during the slide-out; the next
				// achievement's text is set only later by incomingAnimation.
				bronzeAchText_.setText(  currBronze.getDescription() );
				// The manager moves forward before getNext is read; null when none is left.
				AchievementManager.getInstance().forwardCurrent( AchievementCategory.ACHIEVE_CATEGORY_BRONZE );
				incomingAchBronze_ = AchievementManager.getInstance().getNext( AchievementCategory.ACHIEVE_CATEGORY_BRONZE );
				replaceAnimation( AchievementCategory.ACHIEVE_CATEGORY_BRONZE );			
			}
			else
			{
				// update the current achievement?
				incomingAchBronze_ = currBronze;
				incomingAnimation( AchievementCategory.ACHIEVE_CATEGORY_BRONZE );
			}
		}
		if( currSilver != null )
		{
			if( currSilver.getCompletion() >= 100 )
			{
				silverAchText_.setText(  currSilver.getDescription() );
				// Same order as bronze: forwardCurrent must run before getNext so the stored
				// incoming achievement is the one after the completed one.
				AchievementManager.getInstance().forwardCurrent( AchievementCategory.ACHIEVE_CATEGORY_SILVER );
				incomingAchSilver_ = AchievementManager.getInstance().getNext( AchievementCategory.ACHIEVE_CATEGORY_SILVER );
				replaceAnimation( AchievementCategory.ACHIEVE_CATEGORY_SILVER );			
			}
			else
			{
				// update the current achievement?
				incomingAchSilver_ = currSilver;
				incomingAnimation( AchievementCategory.ACHIEVE_CATEGORY_SILVER );
			}
		}
		if( currGolden != null )
		{
			if( currGolden.getCompletion() >= 100 )
			{
				goldenAchText_.setText(  currGolden.getDescription() );
				AchievementManager.getInstance().forwardCurrent( AchievementCategory.ACHIEVE_CATEGORY_GOLDEN );
				incomingAchGolden_ = AchievementManager.getInstance().getNext( AchievementCategory.ACHIEVE_CATEGORY_GOLDEN );
				replaceAnimation( AchievementCategory.ACHIEVE_CATEGORY_GOLDEN );			
			}
			else
			{
				// update the current achievement?
				incomingAchGolden_ = currGolden;
				incomingAnimation( AchievementCategory.ACHIEVE_CATEGORY_GOLDEN );
			}
		}
	}
	
	/**
	 * Waits 1000 ms so the completed achievement stays readable, then slides the slot out over 500
	 * ms; categories other than the three do nothing.
	 */
	protected void replaceAnimation( AchievementCategory cat )
	{
        // Start to send the item out
		
		switch( cat )
		{
		case ACHIEVE_CATEGORY_BRONZE:
			outgoingAnimBronze_.setDuration( 500 );
			outgoingAnimBronze_.setStartOffset( 1000 );
			// This listener is what chains the slide-in, since onAnimationEnd starts
			// incomingAnimation when the outgoing animation ends.
			outgoingAnimBronze_.setAnimationListener( this );
			bronzeAchLayout_.startAnimation( outgoingAnimBronze_ );			
			break;
		case ACHIEVE_CATEGORY_SILVER:
			outgoingAnimSilver_.setDuration( 500 );
			outgoingAnimSilver_.setStartOffset( 1000 );
			outgoingAnimSilver_.setAnimationListener( this );
			silverAchLayout_.startAnimation( outgoingAnimSilver_ );
			break;
		case ACHIEVE_CATEGORY_GOLDEN:
			outgoingAnimGolden_.setDuration( 500 );
			outgoingAnimGolden_.setStartOffset( 1000 );
			outgoingAnimGolden_.setAnimationListener( this );
			goldenAchLayout_.startAnimation( outgoingAnimGolden_ );
			break;
		default:
				break;
		}
	}

	/**
	 * Matches by reference against the three outgoing animations only; incoming animations also
	 * report here, because their listener is this object too, but they match nothing, so nothing
	 * follows a slide-in.
	 */
	@Override
	public void onAnimationEnd( Animation animation )
	{
		
		if( animation == outgoingAnimBronze_ )
			incomingAnimation( AchievementCategory.ACHIEVE_CATEGORY_BRONZE );
		
		else if( animation == outgoingAnimSilver_ )
			incomingAnimation( AchievementCategory.ACHIEVE_CATEGORY_SILVER );
		
		else if( animation == outgoingAnimGolden_ )
			incomingAnimation( AchievementCategory.ACHIEVE_CATEGORY_GOLDEN );
	}

	/**
	 * Required by AnimationListener; repeats and starts need no action.
	 */
	@Override
	public void onAnimationRepeat( Animation animation )
	{
	}

	@Override
	public void onAnimationStart( Animation animation )
	{
	}
	
	/**
	 * Puts the stored incoming achievement into the slot, turns its light off, and slides it in
	 * over 500 ms with no wait. The incoming field for this category must be set first; with none
	 * the slot is hidden.
	 */
	public void incomingAnimation( AchievementCategory cat )
	{
		switch( cat )
		{
		case ACHIEVE_CATEGORY_BRONZE:
			// A category with no achievement left leaves its slot empty
			if( incomingAchBronze_ == null )
			{
				bronzeAchLayout_.setVisibility( View.INVISIBLE );
				break;
			}
			bronzeAchText_.setText( incomingAchBronze_.getDescription() );
			bronzeLight_.setVisibility( View.INVISIBLE );
			incomingAnimBronze_.setDuration( 500 );
			incomingAnimBronze_.setStartOffset( 0 );
			incomingAnimBronze_.setAnimationListener( this );
			// Animating the layout moves text and light together, from 1000 pixels right to the
			// slot's own place.
			bronzeAchLayout_.startAnimation( incomingAnimBronze_ );
			break;
		case ACHIEVE_CATEGORY_SILVER:
			// A category with no achievement left leaves its slot empty
			if( incomingAchSilver_ == null )
			{
				silverAchLayout_.setVisibility( View.INVISIBLE );
				break;
			}
			silverAchText_.setText( incomingAchSilver_.getDescription() );
			silverLight_.setVisibility( View.INVISIBLE );
			incomingAnimSilver_.setDuration( 500 );
			incomingAnimSilver_.setStartOffset( 0 );
			incomingAnimSilver_.setAnimationListener( this );
			silverAchLayout_.startAnimation( incomingAnimSilver_ );
			break;
		case ACHIEVE_CATEGORY_GOLDEN:
			// A category with no achievement left leaves its slot empty
			if( incomingAchGolden_ == null )
			{
				goldenAchLayout_.setVisibility( View.INVISIBLE );
				break;
			}
			goldenAchText_.setText( incomingAchGolden_.getDescription() );
			goldenLight_.setVisibility( View.INVISIBLE );
			incomingAnimGolden_.setDuration( 500 );
			incomingAnimGolden_.setStartOffset( 0 );
			incomingAnimGolden_.setAnimationListener( this );
			goldenAchLayout_.startAnimation( incomingAnimGolden_ );
			break;
		default:
				break;
		}
	}
}
