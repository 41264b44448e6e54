/*
 * Shows the player's achievements as one list split into bronze, silver, gold, puzzle and other
 * sections, followed by an empty section. On each resume, loadAchievements asks AchievementManager
 * for each category's achievements and turns each one into a row map with createItem. It wraps
 * each category's rows in a SimpleAdapterAchievement and adds that as a section of a single
 * AchievementAdapter. SimpleAdapterAchievement binds the title, description and percent text
 * through SimpleAdapter. It then draws the coin: a question-mark image with a yellow progress arc
 * while completion is under 100, or the category medal once it reaches 100.
 */
package com.selneto.amathing.achieve;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.AchievementManager.AchievementCategory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AchievementView extends Activity {
	/**
	 * Assigned in onResume, so it stays null between onCreate and the first onResume.
	 */
	protected ListView list_;

	/**
	 * Keys of each row map built by createItem. ITEM_TITLE, ITEM_DESCRIPTION and ITEM_PERCENT_TEXT
	 * are bound to views, while ITEM_PERCENT_NUM is only read back in getView to choose the coin
	 * image and arc length.
	 */
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_DESCRIPTION = "description";
	public static final String ITEM_PERCENT_TEXT = "percentText";
	public static final String ITEM_PERCENT_NUM = "percentNum";
					  
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, because Android only accepts window feature requests
		// before content is added and throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_panel_achieve_view);
		
		//Set a listener for the ok button to this activity
		final Button ok = (Button)findViewById(R.id.achieve_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});
	}

	/**
	 * The adapter is rebuilt and set again on every resume, so completion values that changed
	 * while another screen was shown appear when the player returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//create the adapter and load into listView
		final AchievementAdapter adapter = loadAchievements();
		list_ = (ListView)findViewById(R.id.achieve_list);
		list_.setAdapter(adapter);
		
	}
	
	/**
	 * Builds one section per category in a fixed order: bronze, silver, gold, puzzle, others, then
	 * an empty one. Each section gets its own row list and its own SimpleAdapterAchievement, which
	 * loads the medal for the category passed in.
	 */
	protected AchievementAdapter loadAchievements() {
		final AchievementManager manager = AchievementManager.getInstance();
		final AchievementAdapter adapter = new AchievementAdapter(this);
		
		//Initialize lists
		List<Map<String, Object>> list_map = new LinkedList<Map<String, Object>>();
		
		
		// Reused for every category, but list_map is replaced by a new LinkedList before each
		// category. Each adapter keeps a reference to the list it is given, so sharing one list
		// would mix rows across sections.
		List<Achievement> achieves;

		/*
		 * Add bronze achievements 
		 */
		achieves = manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_BRONZE);
		// Rows keep the order returned by getAchievements. An empty result still adds a section,
		// only with no rows.
		for(Achievement a: achieves) {
			list_map.add(createItem(a.getTitle(), a.getDescription(), a.getCompletion()));
		}
		// The from and to arrays pair up by index: title to text_view_title, description to
		// text_view_description, and percent text to achievement_percent.
		adapter.addSection(getString(R.string.game_center_bronze_achievements),
						   new SimpleAdapterAchievement(this, list_map, R.layout.base_panel_achieve_entry,
				            new String[] {ITEM_TITLE, ITEM_DESCRIPTION, ITEM_PERCENT_TEXT},
				            new int[] {R.id.text_view_title, R.id.text_view_description, R.id.achievement_percent},
				            AchievementCategory.ACHIEVE_CATEGORY_BRONZE));
		

		/*
		 * Add silver achievements
		 */
		list_map = new LinkedList<Map<String, Object>>();
		achieves = manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_SILVER);
		for(Achievement a: achieves) {
			list_map.add(createItem(a.getTitle(), a.getDescription(), a.getCompletion()));
		}
		adapter.addSection(getString(R.string.game_center_silver_achievements),
						   new SimpleAdapterAchievement(this, list_map, R.layout.base_panel_achieve_entry,
				            new String[] {ITEM_TITLE, ITEM_DESCRIPTION, ITEM_PERCENT_TEXT},
				            new int[] {R.id.text_view_title, R.id.text_view_description, R.id.achievement_percent},
				            AchievementCategory.ACHIEVE_CATEGORY_SILVER));
		
		
		/*
		 * Add gold achievements
		 */
		list_map = new LinkedList<Map<String, Object>>();
		achieves = manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_GOLDEN);
		for(Achievement a: achieves) {
			list_map.add(createItem(a.getTitle(), a.getDescription(), a.getCompletion()));
		}
		adapter.addSection(getString(R.string.game_center_gold_achievements),
						   new SimpleAdapterAchievement(this, list_map, R.layout.base_panel_achieve_entry,
				            new String[] {ITEM_TITLE, ITEM_DESCRIPTION, ITEM_PERCENT_TEXT},
				            new int[] {R.id.text_view_title, R.id.text_view_description, R.id.achievement_percent},
				            AchievementCategory.ACHIEVE_CATEGORY_GOLDEN));
		
		
		/*
		 * Add the puzzle achievements
		 */
		list_map = new LinkedList<Map<String, Object>>();
		achieves = manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_PUZZLE);
		for(Achievement a: achieves) {
			list_map.add(createItem(a.getTitle(), a.getDescription(), a.getCompletion()));
		}
		adapter.addSection(getString(R.string.game_center_puzzle_achievements),
						   new SimpleAdapterAchievement(this, list_map, R.layout.base_panel_achieve_entry,
				            new String[] {ITEM_TITLE, ITEM_DESCRIPTION, ITEM_PERCENT_TEXT},
				            new int[] {R.id.text_view_title, R.id.text_view_description, R.id.achievement_percent},
				            AchievementCategory.ACHIEVE_CATEGORY_PUZZLE));
		
		/*
		 * Add other achievements 
		 */
		list_map = new LinkedList<Map<String, Object>>();
		achieves = manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_OTHERS);
		for(Achievement a: achieves) {
			list_map.add(createItem(a.getTitle(), a.getDescription(), a.getCompletion()));
		}
		adapter.addSection(getString(R.string.game_center_other_achievements),
						   new SimpleAdapterAchievement(this, list_map, R.layout.base_panel_achieve_entry,
				            new String[] {ITEM_TITLE, ITEM_DESCRIPTION, ITEM_PERCENT_TEXT},
				            new int[] {R.id.text_view_title, R.id.text_view_description, R.id.achievement_percent},
				            AchievementCategory.ACHIEVE_CATEGORY_OTHERS));
		
		/*
		 * Add a last empty one to style the layout correctly
		 */
		adapter.addSection("",
				   new SimpleAdapterAchievement(this, new LinkedList<Map<String, Object>>(), 
						   R.layout.base_panel_achieve_entry,
			            new String[] {ITEM_TITLE, ITEM_DESCRIPTION, ITEM_PERCENT_TEXT},
			            new int[] {R.id.text_view_title, R.id.text_view_description, R.id.achievement_percent},
			            null));
				
		
		// The empty section added last has an empty list and a null category. Its adapter's
		// getCount is zero, so its medal_ stays null and is never shown by a row of its own.
		return adapter;
		
	}
	
	
	/**Sets a simple adapter and binds the children. This adapter draws the arcs contained in icon
	 * of the achievement
	 */
	public class SimpleAdapterAchievement extends SimpleAdapter {

		/**
		 * A solid blur of radius 5 on the arc stroke keeps the stroke opaque and adds a soft edge
		 * around it.
		 */
		protected BlurMaskFilter blur_;
		protected Paint paint_;
		/**
		 * Medal for this adapter's category, shown for rows at 100 percent; it stays null when the
		 * adapter is built with a null category.
		 */
		protected Drawable medal_;
		/**
		 * Base image for unfinished rows; its intrinsic size sets the size of the bitmap drawn for
		 * each row.
		 */
		protected Drawable questionMark_;
		/**
		 * Arc bounds, created lazily on the first unfinished row and then reused, inset 10 percent
		 * from each edge of the question-mark image.
		 */
		protected RectF arcRect_;
		/**
		 * The same list handed to SimpleAdapter, kept so getView can read ITEM_PERCENT_NUM, which
		 * is not bound to any view.
		 */
		List<? extends Map<String, Object>> data_;

		/**
		 * Loads the question-mark image and sets up the arc paint for every adapter, then picks
		 * the medal by category. Passing null, as the trailing empty section does, skips the
		 * switch and leaves medal_ null.
		 */
		public SimpleAdapterAchievement(Context context, List<? extends Map<String, Object>> data, int resource,
				String[] from, int[] to, AchievementCategory category) {
			super(context, data, resource, from, to);
			data_ = data;

			// Initialize achievement coin images
			questionMark_ = context.getResources().getDrawable(R.drawable.achievement_question);

			// Initialize the paint
			paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
			// A 4-pixel outline-only stroke, so drawArc draws a ring segment rather than a filled
			// wedge.
			paint_.setStrokeWidth(4);
			paint_.setStyle(Paint.Style.STROKE);
			// Opaque yellow in ARGB form.
			paint_.setColor(0xFFFFFF00);
			// Add blur to the arcs
			blur_ = new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID);
			paint_.setMaskFilter(blur_);

			// Read medal icon
			if (category != null)
				switch (category) {
				case ACHIEVE_CATEGORY_BRONZE:
					medal_ = context.getResources().getDrawable(R.drawable.bronze_medal);
					break;
				case ACHIEVE_CATEGORY_SILVER:
					medal_ = context.getResources().getDrawable(R.drawable.silver_medal);
					break;
				case ACHIEVE_CATEGORY_GOLDEN:
					medal_ = context.getResources().getDrawable(R.drawable.gold_medal);
					break;
				case ACHIEVE_CATEGORY_PUZZLE:
					medal_ = context.getResources().getDrawable(R.drawable.puzzle_medal);
					break;
				case ACHIEVE_CATEGORY_OTHERS:
					medal_ = context.getResources().getDrawable(R.drawable.others_medal);
					break;
				}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleAdapter inflates or reuses the row and fills the three bound text views. The
			// rest of this method only sets the coin image, shadow visibility and background.
			View v = super.getView(position, convertView, parent);

			// Set the proper image for the achievement coin
			ImageView shadow = (ImageView)v.findViewById(R.id.achievement_shadow);
			// Unboxes the Integer stored by createItem; a row map without ITEM_PERCENT_NUM would
			// throw a NullPointerException here.
			int percent = (Integer) data_.get(position).get(ITEM_PERCENT_NUM);
			// Any value under 100 counts as unfinished and gets a drawn arc; 100 or more shows the
			// medal.
			if (percent < 100) {
				// Draw a transparent image that will contain the arcs
				int w = questionMark_.getIntrinsicWidth();
				int h = questionMark_.getIntrinsicHeight();
				// A new bitmap is made on each call, so a recycled row never keeps an arc drawn
				// for another row.
				Bitmap questionPerc = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(questionPerc);

				questionMark_.setBounds(0, 0, w, h);
				questionMark_.draw(canvas);

				// The rectangle is computed from the first unfinished row drawn and then reused,
				// which relies on questionMark_ keeping the same intrinsic size.
				if (arcRect_ == null)
					arcRect_ = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);

				// Starts at -90 degrees, the top of the circle, and sweeps clockwise in proportion
				// to percent. For example, 25 gives 360*25*0.01 = 90 degrees, a quarter ring.
				canvas.drawArc(arcRect_, -90, 360 * percent * 0.01f, false, paint_);

				// Set the arcs to the coin icon
				ImageView icon = (ImageView) v.findViewById(R.id.achievement_coin);
				icon.setImageBitmap(questionPerc);
				
				//hide shadow
				shadow.setVisibility(View.INVISIBLE);

			} else {
				// Set the image of the complete medal!!
				ImageView icon = (ImageView) v.findViewById(R.id.achievement_coin);
				icon.setImageDrawable(medal_);
				// The shadow is set visible again here because a recycled row may have had it
				// hidden by the unfinished branch.
				shadow.setVisibility(View.VISIBLE);
			}

			//Set the style of the board panels
			View layout= v.findViewById(R.id.AchieveEntryLayout);
			// The background depends on the position within this section's adapter: the first row
			// uses the first-style panel, the last row the last-style one, and the rest the middle
			// one. A section with one row matches position 0 first, so it gets the first-style
			// background.
			if(position == 0) {
				layout.setBackgroundResource(R.drawable.rounded_list_entry_first);
			}
			else if(position == (getCount() - 1)) {
				layout.setBackgroundResource(R.drawable.rounded_list_entry_last);
			}
			else {
				layout.setBackgroundResource(R.drawable.rounded_list_entry_middle);
			}
			
			return v;
		}
	};
	
	/**
	 * For percent 40 the map holds the text "40 %" for display and the int 40, which getView reads
	 * to choose the coin and the arc length.
	 */
	protected Map<String, Object> createItem(String title, String description, int percent) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_DESCRIPTION, description);
		item.put(ITEM_PERCENT_TEXT, percent + " %");
		item.put(ITEM_PERCENT_NUM, percent);
		return item;
	}
	
}
