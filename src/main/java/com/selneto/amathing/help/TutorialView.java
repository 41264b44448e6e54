/*
 * Shows a six-page swipeable tutorial inside an Activity, built from a ViewPager subclass whose
 * adapter inflates one layout per page and puts interactive tutorial boards on pages 1 to 3. Each
 * page selection updates the prev/next buttons, the title and the completion state. Reaching the
 * last page records completion in TutorialManager, sets RESULT_OK and activates the close button.
 * Until then, touching the close button only opens an AcceptDialog explaining why. A result with
 * request code TUTORIAL_PLAY_DONE advances one page, and onStop records a checked "don't show
 * again" toggle.
 */
package com.selneto.amathing.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.selneto.amathing.R;
import com.selneto.amathing.common.AcceptDialog;

public class TutorialView extends Activity {
	
	protected Button buttonPrev_;
	protected Button buttonNext_;
	protected ToggleButton dontAgainButton_;
	protected TextView dontAgainText_;
	protected ImageButton closeButton_;
	protected TextView title_;
	/**
	 * The pager's adapter count (6) bounds both the navigation buttons and the completion check.
	 */
	protected TutorialPages tutorialPages_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Volume control button should always adjust music volume
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.base_panel_tutorial);
        
        // The starting result reflects earlier completion, so leaving before the last page returns
        // RESULT_CANCELED unless the tutorial was completed in a past session.
        setResult(TutorialManager.getInstance().isTutorialCompleted()?Activity.RESULT_OK:Activity.RESULT_CANCELED);
        
        title_ = (TextView)findViewById(R.id.tutorial_title);
        
        buttonPrev_ = (Button)findViewById(R.id.tutorial_prev);
		buttonNext_ = (Button)findViewById(R.id.tutorial_next);

		dontAgainButton_ = (ToggleButton)findViewById(R.id.tutorial_dont_show_again_button);
		dontAgainText_ = (TextView)findViewById(R.id.tutorial_dont_show_again_text);
		
		// Both controls start hidden, yet onStop still reads the toggle's checked state.
		dontAgainButton_.setVisibility(View.INVISIBLE);
		dontAgainText_.setVisibility(View.INVISIBLE);
        
		tutorialPages_ = new TutorialPages(this);

		FrameLayout layout = (FrameLayout)findViewById(R.id.tutorial_pages_holder);
		// Clears the holder so the pager, filling it completely, is its only child.
		layout.removeAllViews();
		layout.addView(tutorialPages_, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		tutorialPages_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// ViewPager does not fire this for the initially shown page, which is why onCreate
				// calls the navigation and completion setters for page 0 itself.
				setNavigationButtons(position);
				setPageTitle(position);
				setTutorialCompletion(position);
			}
		});
		
		buttonPrev_.setOnClickListener( new View.OnClickListener() {
    		  @Override
    		  public void onClick(View v) {
    			  // At page 0 this button is invisible, so this step is not reached from the first
    			  // page; the same holds for Next on the last page.
    			  tutorialPages_.setCurrentItem(tutorialPages_.getCurrentItem()-1);
    		  }
		});
		
		buttonNext_.setOnClickListener( new View.OnClickListener() {
  		  @Override
  		  public void onClick(View v) {
  			  tutorialPages_.setCurrentItem(tutorialPages_.getCurrentItem()+1);
  		  }
		});

		closeButton_ = (ImageButton)findViewById(R.id.tutorial_close_button);
		closeButton_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click closes only once the last page has been reached in this or an earlier
				// session.
				if (closeButton_.isActivated())
					finish();
			}
		});
		// Touching the close button before it is activated explains why it can't be closed yet
		closeButton_.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button stays enabled (a disabled view never calls its touch listener); its
				// activated state tells whether closing is allowed. Only the lift shows the dialog.
				if (closeButton_.isActivated() == false && event.getAction() == MotionEvent.ACTION_UP) {
					Bundle b = new Bundle();
					b.putString("header_text", getString(R.string.tutorial_tutorial));
					b.putString("body_text", getString(R.string.tutorial_you_must_complete_the_tutorial_in_order_to_close));

					Intent intent = new Intent(TutorialView.this, AcceptDialog.class).putExtras(b);
		
					startActivity(intent);
				}
				// Returning false lets the normal click handling run too; while not activated that
				// click does nothing, so only the dialog appears.
				return false;
			}			
		});
		
		// Page 0 gets buttons and completion set directly; its title is not set here, so it keeps
		// whatever the layout provides.
		setNavigationButtons(0);
		setTutorialCompletion(0);
	}

	protected void setNavigationButtons(int currPage) {
		// With 6 pages, Next shows on pages 0 to 4 and hides on 5, while Prev hides only on page
		// 0.
		buttonNext_.setVisibility((currPage < tutorialPages_.getAdapter().getCount() - 1 ? View.VISIBLE : View.INVISIBLE));
		buttonPrev_.setVisibility((currPage <= 0 ? View.INVISIBLE : View.VISIBLE));
	}
	
	protected void setPageTitle(int currPage) {
		// Indices follow the adapter's page order; any other value leaves the title unchanged.
		switch(currPage) {
		case 0:
			title_.setText(getString(R.string.tutorial_welcome)); 
			break;
		case 1:
			title_.setText(getString(R.string.tutorial_exchange_exchange)); 
			break;
		case 2:
			title_.setText(getString(R.string.tutorial_battery_battery)); 
			break;
		case 3:
			title_.setText(getString(R.string.others_tiles)); 
			break;
		case 4:
			title_.setText(getString(R.string.rules_howto_how_to_play)); 
			break;
		case 5:
			title_.setText(getString(R.string.tutorial_good_luck_good_luck)); 
			break;
		default: 
			break;
		}
	}
	
	protected void setTutorialCompletion(int currPage) {
		boolean alreadyCompleted = TutorialManager.getInstance().isTutorialCompleted(); 
		// Example: on a first run, pages 0 to 4 leave close inactive and page 5 records
		// completion. On later runs alreadyCompleted is true, so every page activates close.
		if ((alreadyCompleted == true) || (currPage == tutorialPages_.getAdapter().getCount() - 1)) {
			if (alreadyCompleted == false) {
				TutorialManager.getInstance().setTutorialCompleted();
			}
			setResult(Activity.RESULT_OK);
			closeButton_.setActivated(true);
		} else {
			// The completion flag is never cleared here, so this branch runs only while the
			// tutorial has never been completed.
			closeButton_.setActivated(false);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Checked on every stop, not only when finishing, so a stop while the toggle is checked is
		// enough to record the preference.
		if (dontAgainButton_.isChecked()) {
			TutorialManager.getInstance().setDontShowAgain();
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TutorialPlayer.TUTORIAL_PLAY_DONE:
				// A finished tutorial board advances one page; resultCode and data are ignored,
				// and other codes do nothing.
				tutorialPages_.setCurrentItem(tutorialPages_.getCurrentItem()+1);
				break;
		}
	}
	
	/**
	 * Pager created in code rather than from a layout, so onCreate must add it to the holder
	 * itself.
	 */
	public class TutorialPages extends ViewPager {
		
		public TutorialPages(Context context) {
			super(context);
			// Uses the pager's own context, which is the enclosing Activity passed to the
			// constructor.
			setAdapter(new ViewPagerAdapter(getContext()));
		}

		public class ViewPagerAdapter extends PagerAdapter {
			private final Context context;
			
			public ViewPagerAdapter(Context context) { this.context = context; }
		
			/**
			 * This count must match the cases 0 to 5 handled in instantiateItem and setPageTitle.
			 */
			@Override
			public int getCount() { return 6; }
			
			@Override
			public boolean isViewFromObject(View view, Object object) { return view.equals(object); }
		
			@Override
			public void destroyItem(ViewGroup container, int position, Object view) { ((ViewPager) container).removeView((View) view); }
			
			@Override
			public void destroyItem(View container, int position, Object view) { ((ViewPager) container).removeView((View) view); }
			
			@Override
			public Object instantiateItem(View container, int position) {
				int layoutId = 0;
				RelativeLayout layout = null;
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				
				switch(position) {
				case 0:
					layoutId = R.layout.base_tutorial_welcome;
					layout = (RelativeLayout)inflater.inflate(layoutId, null);
					((ViewPager) container).addView(layout, 0);
					break;
				case 1:
					layoutId = R.layout.base_tutorial_exchange;
					layout = (RelativeLayout)inflater.inflate(layoutId, null);
					((ViewPager) container).addView(layout, 0);
					{
						// A new board is built every time this page is instantiated, so swiping
						// far enough away and back recreates it. createGame receives the layout's
						// remaining-count view before the board goes into its frame.
						TutorialPlayerExchange tutorialBasePlayer = new TutorialPlayerExchange(TutorialView.this);
						tutorialBasePlayer.createGame(layout.findViewById(R.id.tutorial_exchange_remaining));
						FrameLayout layoutView = (FrameLayout)layout.findViewById(R.id.tutorial_exchange_board);
						layoutView.addView(tutorialBasePlayer);
						VideoView vv = (VideoView)layout.findViewById(R.id.tutorial_exchange_video);
						// Forms an android.resource URI from the package name and the raw resource
						// id so VideoView can play the bundled clip.
						String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.tutorial_exchange;
						vv.setVideoURI(Uri.parse(uriPath));
						// Any touch on the video starts or restarts playback; returning true
						// consumes the event.
						vv.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								((VideoView)v).start();
								return true;
							}							
						});
					}
					break;
				case 2:
					layoutId = R.layout.base_tutorial_battery;
					layout = (RelativeLayout)inflater.inflate(layoutId, null);
					((ViewPager) container).addView(layout, 0);
					{
						TutorialPlayerBattery tutorialBasePlayer = new TutorialPlayerBattery(TutorialView.this);
						// Same pattern as the exchange page: the board gets the layout's container
						// view, then is placed in the board frame.
						tutorialBasePlayer.createGame(layout.findViewById(R.id.tutorial_battery_container));
						FrameLayout layoutView = (FrameLayout)layout.findViewById(R.id.tutorial_battery_board);
						layoutView.addView(tutorialBasePlayer);
					}
					break;
				case 3:
					layoutId = R.layout.base_tutorial_tiles;
					layout = (RelativeLayout)inflater.inflate(layoutId, null);
					((ViewPager) container).addView(layout, 0);
					{
						TutorialPlayerTiles tutorialBasePlayer = new TutorialPlayerTiles(TutorialView.this);
						// The tiles board is wired the same way, using the tiles container and
						// frame ids.
						tutorialBasePlayer.createGame(layout.findViewById(R.id.tutorial_tiles_container));
						FrameLayout layoutView = (FrameLayout)layout.findViewById(R.id.tutorial_tiles_board);
						layoutView.addView(tutorialBasePlayer);
					}
					break;
				case 4:
					layoutId = R.layout.base_tutorial_howtoplay;
					layout = (RelativeLayout)inflater.inflate(layoutId, null);
					((ViewPager) container).addView(layout, 0);
					break;
				case 5:
					layoutId = R.layout.base_tutorial_goodluck;
					layout = (RelativeLayout)inflater.inflate(layoutId, null);
					((ViewPager) container).addView(layout, 0);
					break;
				}
				// Returned view is the key that isViewFromObject and destroyItem later receive.
				return layout;
			}
		}

	}
}
