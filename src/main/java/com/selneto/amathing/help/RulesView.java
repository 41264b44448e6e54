/*
 * Shows the game's rules as a 28-page swipeable pager inside an activity that also has a title,
 * previous/next buttons and five section tabs. onCreate binds the views, builds a RulesPages pager
 * whose adapter inflates each page on demand from layouts, strings, images or raw videos, and
 * installs a page-change listener that keeps the buttons, title and selected tab in step with the
 * current page. Tabs go through the activity's onClick to jumpToSection, which only moves the
 * pager and leaves the rest to the listener. Page indices are hard-coded in four places that must
 * agree: getCount, the title switch, the tab ranges in setTabs and the section start pages in
 * jumpToSection.
 */
package com.selneto.amathing.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.AchievementManager;

import java.util.ArrayList;

/**
 * Activity that owns the rules pager and its navigation controls; it is the click listener for the
 * five section tabs only, since the other buttons get their own anonymous listeners.
 */
public class RulesView extends Activity implements View.OnClickListener {
	/**
	 * Pager created in onCreate and added to the layout's holder; every navigation method reads or
	 * moves its current item.
	 */
	protected RulesPages rulesPages_;
	/**
	 * Header text, rewritten by setPageTitle on each page change.
	 */
	protected TextView title_;
	/**
	 * Hidden on the first page by setNavigationButtons.
	 */
	protected Button buttonPrev_;
	/**
	 * Hidden on the last page by setNavigationButtons.
	 */
	protected Button buttonNext_;
	/**
	 * The five section tabs in section order; setTabs and jumpToSection both rely on this index
	 * order, so it decides which page range each tab stands for.
	 */
	protected ArrayList<Button> tabs_;
	
	/* Creates view */
 	@Override public void onCreate (Bundle savedInstanceState)
 	{	super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this panel is in front.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_panel_rules);
		title_ = (TextView)findViewById(R.id.rules_title);
		buttonPrev_ = (Button)findViewById(R.id.rules_prev);
		buttonNext_ = (Button)findViewById(R.id.rules_next);
		// Adding order fixes tab indices 0 to 4, which the page ranges in setTabs and
		// jumpToSection depend on.
		tabs_ = new ArrayList<Button>();
		tabs_.add((Button)findViewById(R.id.rules_tab1));
		tabs_.add((Button)findViewById(R.id.rules_tab2));
		tabs_.add((Button)findViewById(R.id.rules_tab3));
		tabs_.add((Button)findViewById(R.id.rules_tab4));
		tabs_.add((Button)findViewById(R.id.rules_tab5));
		// All five tabs share this activity's onClick, which casts the view to Button and passes
		// it to jumpToSection.
		tabs_.get(0).setOnClickListener(this);
		tabs_.get(1).setOnClickListener(this);
		tabs_.get(2).setOnClickListener(this);
		tabs_.get(3).setOnClickListener(this);
		tabs_.get(4).setOnClickListener(this);
		// Works before rulesPages_ exists because setTabs touches only tabs_; it marks the first
		// tab to match the initial page 0.
		setTabs(0);
		// The pager is built in code; its constructor attaches the adapter, so page count and
		// content are ready before it is added to the holder.
		rulesPages_ = new RulesPages(this);
		FrameLayout pages_holder = (FrameLayout)findViewById(R.id.rules_pages_holder);
		// Clears whatever children the layout put in the holder, so the pager is its only child.
		pages_holder.removeAllViews();
		pages_holder.addView(rulesPages_, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Add a listener to refresh the page when changing display
		rulesPages_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			// Runs when the pager settles on a new page, whether from a swipe, a prev/next tap or
			// a tab jump, so the three refreshes below cover every way of navigating.
			@Override public void onPageSelected(int currPage) {
				setNavigationButtons(currPage);
				setPageTitle(currPage);
				setTabs(currPage);
			}
			@Override public void onPageScrollStateChanged(int arg0) {}
		});
		// Buttons: previous
		buttonPrev_.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
			// The button is invisible on page 0, so this normally never asks for page -1.
			rulesPages_.setCurrentItem(rulesPages_.getCurrentItem()-1);
		}});
		// Buttons: next
		buttonNext_.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
			// The button is invisible on the last page, so this normally never asks for a page
			// past the adapter count.
			rulesPages_.setCurrentItem(rulesPages_.getCurrentItem()+1);
		}});
		// Leave this panel
 		ImageButton button_close = (ImageButton)findViewById(R.id.rules_close_button);
 		// Closing the activity is the only way out offered by this panel's own controls.
 		button_close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); }});
		// Set navigation buttons
 		setNavigationButtons(0);
 		setPageTitle(0);
 	}
	
	/**
	 * Sets navigation buttons
	 * @param currPage (int) current page
	 */
	protected void setNavigationButtons(int currPage) {
		// With 28 pages the limit is 27: Next stays visible for pages 0 to 26 and becomes
		// INVISIBLE on page 27. INVISIBLE keeps the button's space, so the layout does not shift.
		buttonNext_.setVisibility((currPage < rulesPages_.getAdapter().getCount()-1)?View.VISIBLE:View.INVISIBLE);
		// Prev is hidden only on page 0.
		buttonPrev_.setVisibility((currPage > 0)?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * Sets page title
	 * @param currPage (int) current page
	 */
	protected void setPageTitle(int currPage) {
		// Cases 0 to 27 match the adapter's 28 pages one to one; any other value leaves the
		// previous title in place.
		switch(currPage) {
			case 0: title_.setText(getString(R.string.rules_purpose_game_purpose)); break;
			case 1: title_.setText(getString(R.string.rules_levels_playing_levels)); break;
			case 2: title_.setText(getString(R.string.game_center_achievements)); break;
			case 3: title_.setText(getString(R.string.rules_howto_how_to_play)); break;
			case 4: title_.setText(getString(R.string.rules_puzzles_playing_puzzles)); break;
			case 5: title_.setText(getString(R.string.rules_evaluation_equality_evaluation)); break;
			case 6: title_.setText(getString(R.string.rules_board_tiles_board_and_tiles)); break;
			case 7: title_.setText(getString(R.string.rules_wildcard_wildcard_tile)); break;
			case 8: title_.setText(getString(R.string.tutorial_score_mult_score_multipliers)); break;
			case 9: title_.setText(getString(R.string.tutorial_electrified_electrified_tile)); break;
			case 10: title_.setText(getString(R.string.tutorial_broken_broken_tile)); break;
			case 11: title_.setText(getString(R.string.tutorial_dummy_dummy_tile)); break;
			case 12: title_.setText(getString(R.string.rules_exchange_exchange_movement)); break;
			case 13: title_.setText(getString(R.string.rules_flip_flip_movement)); break;
			case 14: title_.setText(getString(R.string.rules_drag_drag_movement)); break;
			case 15: title_.setText(getString(R.string.rules_fusion_fusion_movement)); break;
			case 16: title_.setText(getString(R.string.rules_teleport_teleport_movement)); break;
			case 17: title_.setText(getString(R.string.rules_tile_scoring_tile_scoring)); break;
			case 18: title_.setText(getString(R.string.rules_basic_scoring_basic_scoring)); break;
			case 19: title_.setText(getString(R.string.rules_adv_scoring_advanced_scoring)); break;
			case 20: title_.setText(getString(R.string.rules_history_game_history)); break;
			case 21: title_.setText(getString(R.string.game_center_leaderboards)); break;
			case 22: title_.setText(getString(R.string.others_tools)); break;
			case 23: title_.setText(getString(R.string.tutorial_hammer_hammer_tool)); break;
			case 24: title_.setText(getString(R.string.rules_discard_discard_board_tool)); break;
			case 25: title_.setText(getString(R.string.tutorial_restart_restart_level)); break;
			case 26: title_.setText(getString(R.string.rules_10undos_10_undos_tool)); break;
			case 27: title_.setText(getString(R.string.tutorial_start_at_start_at_tool)); break;
		}
	}
	
	/* When tap on a tab */
	@Override public void onClick(View view) { jumpToSection((Button)view); }
	
	/* Sets the tabs state according to current page */
	protected void setTabs(int currPage) {
		// Clears every tab first so exactly one ends up selected after the assignment below.
		for (Button tab:tabs_)
			tab.setSelected(false);
		Button selectedTab;
		// Page ranges per tab: 0 to 5 tab 1, 6 to 11 tab 2, 12 to 16 tab 3, 17 to 21 tab 4, 22 and
		// above tab 5. For example page 14 fails the first two tests and passes currPage < 17, so
		// tab 3 is selected. The lower bounds must equal the start pages used by jumpToSection.
		if (currPage < 6)
			selectedTab = tabs_.get(0);
		else if (currPage < 12)
			selectedTab = tabs_.get(1);
		else if (currPage < 17)
			selectedTab = tabs_.get(2);
		else if (currPage < 22)
			selectedTab = tabs_.get(3);
		else
			selectedTab = tabs_.get(4);
		selectedTab.setSelected(true);
		// Moves the selected tab to the end of its parent's child list so it draws above
		// overlapping neighbours.
		selectedTab.bringToFront();
	}
	
	/* Jumps to the first page of the tapped section */
	protected void jumpToSection(Button section)
	{	if (section == tabs_.get(0)) rulesPages_.setCurrentItem(0);
		else if (section == tabs_.get(1)) rulesPages_.setCurrentItem(6);
		else if (section == tabs_.get(2)) rulesPages_.setCurrentItem(12);
		else if (section == tabs_.get(3)) rulesPages_.setCurrentItem(17);
		else if (section == tabs_.get(4)) rulesPages_.setCurrentItem(22); }
	
	/* Class for the viewpager */
	public class RulesPages extends ViewPager
	{	public class ViewPagerAdapter extends PagerAdapter
		{	private final Context context; 
			/**
			 * Keeps the context given by the pager; page creation itself calls getContext() on the
			 * enclosing pager.
			 */
			public ViewPagerAdapter (Context pContext) { context = pContext; }
			/**
			 * Fixed page count; it must match the cases in instantiateItem and setPageTitle and
			 * sets the Next button's last-page limit.
			 */
			@Override public int getCount() { return 28; }
			
			/* Coherence check */
			@Override public boolean isViewFromObject(View pView, Object pObject) { return pView.equals (pObject); }

			/* Deletion of an item */
			@Override public void destroyItem (ViewGroup pContainer, int pPosition, Object pView) { ((ViewPager) pContainer).removeView((View)pView); }
			/* Deprecated */ @Override public void destroyItem (View pContainer, int pPosition, Object pView) { ((ViewPager) pContainer).removeView((View)pView); }
			
			/* Creation of an item */
			@SuppressLint("InflateParams") @Override public Object instantiateItem (View pContainer, int pPosition)
			{	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Filled by the switch below; each branch inflates a fresh view, since pages are
				// rebuilt whenever the pager creates them again.
				RelativeLayout page;
				// Every case fills the same three slots: a top text, a bottom-right text and
				// either an image (base_rules_simple) or a video (base_rules_movements, used for
				// pages 12 to 16, 19 and 23). Paragraphs are joined with blank lines. Inflating
				// with a null root lets the pager do the adding below.
				switch (pPosition) {
					// First page of the first tab section.
					case 0: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_purpose_move_tiles_in_the_board) + "\n\n" +
								getString(R.string.rules_purpose_you_can_arrange_equalities) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_purpose_adjacent_tiles_form_large_numbers) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_sample_equalities); break;
					// Separate strings are joined with a blank line between them, so each one
					// shows as its own paragraph.
					case 1: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_levels_make_all_the_equalities) + "\n\n" +
								getString(R.string.rules_levels_from_the_seventh_level_on) + "\n\n" +
								getString(R.string.rules_levels_you_will_also_need_to_perform) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_levels_equalities_cascades_and) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_lcd2); break;
					case 2: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_achievements_achievements_are_small) + "\n\n" +
								getString(R.string.rules_achievements_there_are_several_categories) + "\n\n" +
								getString(R.string.rules_achievements_achievements_are_optional) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_achievements_active_achievements_appear) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_achievements); break;
					case 3: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_howto_movements_are_very_limited) + "\n\n" +
								getString(R.string.rules_howto_longer_equalities_means) + "\n\n" +
								getString(R.string.rules_howto_the_lower_display_indicates) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_howto_the_number_below_the_battery) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_lcd); break;
					case 4: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_puzzles_puzzles_are_small_games) + "\n\n" +
								getString(R.string.rules_puzzles_the_board_movements) + "\n\n" +
								getString(R.string.rules_puzzles_when_playing_puzzles) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_puzzles_if_you_are_stuck) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_sample_puzzles); break;
					case 5: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_evaluation_horizontal_equalities_are) + "\n\n" +
								getString(R.string.rules_evaluation_multiplications_and_divisions_are) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_evaluation_operations_that_multiply_or) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_evaluation); break;
					// First page of the second tab section, the start page for tab 2.
					case 6: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_board_tiles_the_board_is_a_grid_of) + "\n\n" +
								getString(R.string.rules_board_tiles_numerical_tiles_can_be) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_board_tiles_during_the_game) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_sample_tiles); break;
					case 7: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_wildcard_the_wildcard_tile_can_hold) + "\n\n" +
								getString(R.string.tutorial_wildcard_using_a_wildcard_will_cost_you_an_exchange) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_wildcard_use_the_keypad_or) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_wildcard); break;
					case 8: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_score_mult_multiplier_tiles_increase_the_score) + "\n\n" +
								getString(R.string.tutorial_score_mult_the_bronze_tile_multiply_by_two) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.tutorial_score_mult_try_to_use_several_of_them) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_multipliers); break;
					// This page sets the bottom-right text to an empty string rather than leaving
					// the layout's default text.
					case 9: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_electrified_electrified_tiles_cannot_be_selected) + "\n\n" +
								getString(R.string.tutorial_electrified_when_used_in_an_equality) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText("");
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_electrified); break;
					// Three paragraphs here where most pages have two.
					case 10: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_broken_broken_tiles_cannot_be_selected) + "\n\n" +
								getString(R.string.tutorial_broken_they_are_very_dangerous) + "\n\n" +
								getString(R.string.tutorial_broken_when_used_in_an_equality) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.tutorial_broken_use_the_hammer_tool) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_broken); break;
					case 11: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_dummy_dummy_tiles_do_not_have_any) + "\n\n" +
								getString(R.string.tutorial_dummy_its_only_purpose_is_to) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText("");
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_dummy); break;
					// First page of the third tab section and the first page that uses the
					// movements layout with a video in place of an image.
					case 12: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_movements, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_exchange_the_exchange_is_the_most) + "\n\n" +
								getString(R.string.rules_exchange_you_can_exchange_adjacent) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_exchange_tap_to_select_and) );
						// Loads the video but does not start it; playback begins only when the
						// user touches the video.
						prepareVideo(page, R.id.rules_video, R.raw.tutorial_exchange); break;
					case 13: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_movements, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_flip_swipe_your_finger) + "\n\n" +
								getString(R.string.rules_flip_you_can_flip_tiles) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_flip_swipe_to_select_and) );
						prepareVideo(page, R.id.rules_video, R.raw.tutorial_flip); break;
					case 14: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_movements, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_drag_select_tiles_by_swiping) + "\n\n" +
								getString(R.string.rules_drag_you_can_drag_tiles) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_drag_swipe_to_select_and) );
						prepareVideo(page, R.id.rules_video, R.raw.tutorial_drag); break;
					case 15: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_movements, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_fusion_swipe_your_finger_over_the_tiles) + "\n\n" +
								getString(R.string.rules_fusion_joining_two_number_tiles) + "\n\n" +
								getString(R.string.rules_fusion_you_cannot_fusion_tiles) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_fusion_swipe_to_select_and) );
						prepareVideo(page, R.id.rules_video, R.raw.tutorial_fusion); break;
					case 16: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_movements, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.tutorial_teleport_the_teleport_is_a_variation) + "\n\n" +
								getString(R.string.tutorial_teleport_in_case_you_do_not_have_exchanges_left) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_teleport_tap_to_select_and) );
						prepareVideo(page, R.id.rules_video, R.raw.tutorial_teleport); break;
					// First page of the fourth section; its lines are joined with single newlines
					// so the point values read as a list.
					case 17: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_tile_scoring_each_tile_has_a_different_score) + "\n" +
								getString(R.string.rules_tile_scoring_no_points_dummy_and) + "\n" +
								getString(R.string.rules_tile_scoring_1_point) + "\n" +
								getString(R.string.rules_tile_scoring_2_points) + "\n" +
								getString(R.string.rules_tile_scoring_3_points) + "\n" +
								getString(R.string.rules_tile_scoring_5_points) + "\n\n" +
								getString(R.string.rules_tile_scoring_electrified_tiles_have) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_tile_scoring_the_score_appears_in) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_tile_scoring); break;
					// Also uses single newlines after the first paragraph so each term of the
					// score formula sits on its own line.
					case 18: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_basic_scoring_the_score_of_an_equality) + "\n\n" +
								getString(R.string.rules_basic_scoring_pts_mult_bonus) + "\n" +
								getString(R.string.rules_basic_scoring_pts_sum_of_the_points) + "\n" +
								getString(R.string.rules_basic_scoring_mult_all_the_multipliers) + "\n" +
								getString(R.string.rules_basic_scoring_bonus_sum_of_the_bonuses) + "\n" +
								getString(R.string.rules_basic_scoring_len_number_of_tiles) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText("");
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_basic_score); break;
					// Uses the video layout even though it sits in the image-based scoring
					// section.
					case 19: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_movements, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_adv_scoring_you_will_get_an_amathing) + "\n\n" +
								getString(R.string.rules_adv_scoring_you_will_get_a_chain) + "\n\n" +
								getString(R.string.rules_adv_scoring_you_will_get_a_cascade) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_adv_scoring_cascades_bonuses_are) );
						prepareVideo(page, R.id.rules_video, R.raw.tutorial_cascade); break;
					// Shares its image with page 21.
					case 20: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_history_the_last_equality_appears) + "\n\n" +
								getString(R.string.rules_history_you_can_see_the_full) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_history_tap_the_sum_button_for) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_highscores); break;
					// Only one top paragraph and an empty bottom-right text.
					case 21: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_classif_access_them_by_tapping) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText("");
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_highscores); break;
					// First page of the fifth section; any page index from 22 on selects tab 5.
					case 22: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.rules_tools_the_tools_are_small_aids) + "\n\n" +
								getString(R.string.rules_tools_you_can_also_purchase) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_tools_tap_the_wrench_when) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_toolbox); break;
					// The only video page in the tools section.
					case 23: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_movements, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.store_use_the_hammer_to_remove_any_tile) + "\n\n" +
								getString(R.string.tutorial_hammer_get_this_tool_for_free) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.tutorial_hammer_electrified_and_broken_tiles) );
						prepareVideo(page, R.id.rules_video, R.raw.tutorial_hammer); break;
					// Pages 24 and 25 reuse the same bottom-right string.
					case 24: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.store_discard_your_current_board_and_get_brand_new_tiles) + "\n\n" +
								getString(R.string.rules_discard_get_this_tool_for_free_by) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.tutorial_restart_use_this_tool_from) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_tooldiscard); break;
					case 25: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.store_restart_the_level_as_many_times_as_you_want) + "\n\n" +
								getString(R.string.tutorial_restart_get_this_tool_for_free_by) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.tutorial_restart_use_this_tool_from) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_toolrestart); break;
					case 26: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.store_increase_your_available_undos) + "\n\n" +
								getString(R.string.rules_10undos_get_this_tool_for_free_by) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.rules_10undos_use_the_undo_by_shaking_tablet) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_tool10undos); break;
					// The achievement event fires whenever the last page is instantiated. A
					// ViewPager also creates the neighbours of the current page, so it can fire
					// while page 26 is showing, and again each time page 27 is destroyed and
					// rebuilt.
					case 27: AchievementManager.getInstance().onEvent(AchievementManager.AchievementEvent.ACH_EVENT_OPEN_GAME_RULES);
						page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null);
						((TextView)page.findViewById(R.id.rules_toptext)).setText(
								getString(R.string.store_choose_the_initial_level_when_you_start_a_new_game) + "\n\n" +
								getString(R.string.tutorial_start_at_get_this_tool_for_free_by) );
						((TextView)page.findViewById(R.id.rules_bottomright_text)).setText(
								getString(R.string.tutorial_start_at_useful_for_advanced_users) );
						((ImageView)page.findViewById(R.id.rules_image)).setImageResource(R.drawable.tuto_image_toolstartat); break;
					// Fallback for positions outside 0 to 27, returning an empty simple page; with
					// getCount at 28 the pager does not ask for these.
					default: page = (RelativeLayout)inflater.inflate(R.layout.base_rules_simple, null); break;
				}
				((ViewPager) pContainer).addView (page, 0);
				// Returning the view itself, not a separate key, is what lets isViewFromObject and
				// destroyItem treat key and view as one object.
				return page;
			} //instantiateItem()
			
			/* Loads a raw video resource into the page's video widget; touching it starts playback */
			protected void prepareVideo(RelativeLayout page, int videoId, int resFile) {
				// The id must exist in the inflated layout, which is why only pages using
				// base_rules_movements call this.
				VideoView videoHolder = (VideoView)page.findViewById(videoId);
				// Builds an android.resource URI of the form package/resource-id, so the raw video
				// is read from the app's own resources without being copied to a file.
				String fileName = "android.resource://" + getPackageName() + "/" + resFile;
				Uri videoUri = Uri.parse(fileName);
				videoHolder.setVideoURI(videoUri);
				// The listener is what starts playback; nothing in this class starts a video
				// without a touch.
				videoHolder.setOnTouchListener(new View.OnTouchListener() {
					@Override public boolean onTouch(View view, MotionEvent event) {
						// Uses the touched view rather than the outer variable, casting it back
						// because only VideoViews get this listener.
						VideoView videoHolder = (VideoView)view;
						// start() is called for every touch event delivered, including moves and
						// releases, not just the first press.
						videoHolder.start();
						// Returning true marks the touch as handled by this view.
						return true;
					}
				});
			}
		}

		/**
		 * Attaches the adapter during construction, so the pager already has its pages when
		 * onCreate adds it to the layout and sets the listener.
		 */
		public RulesPages(Context context) { super(context); setAdapter(new ViewPagerAdapter (getContext())); }
	}//class RulesPages
}
