/*
 * Shows one row per score indicator, for either the level being played or the last finished game.
 * onCreate picks the Score from the intent extras and stores it in score_, loads the typeface into
 * typeface_, and only then sets LastGameAdapter on the list. The adapter holds no data of its own:
 * each time it builds a row it reads both fields, taking the row position as the indicator's
 * ordinal.
 */
package com.selneto.amathing.stats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Score.ScoreIndicators;

public class GameStatisticsPanel extends Activity {
	protected Score score_;
	protected Typeface typeface_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.base_stats_lastgame);
        
        /* Dereference the in-game parameters */
        boolean inProgress = getIntent().getExtras().getBoolean("game_in_progress");
        
        /* Take the historical score, or the current level */
        if (inProgress) {
            // The slot and level ids are read only for a game in progress; together they locate
            // the running level whose current score is shown.
            int slotId = getIntent().getExtras().getInt("slot_id");
            int levelId = getIntent().getExtras().getInt("level_id");
            score_ = RandomCollection.getInstance().getSlot(slotId).getGameLevel(levelId).
            		getCurrent().getScore();
        } else {
        	// Otherwise the score is the last one kept in the score history; if that is null,
        	// getCount reports zero rows.
        	score_ = ScoreHistory.getInstance().getLastScore();
        }
        ((TextView) findViewById(R.id.lastgame_menu_title)).setText(R.string.main_menu_statistics);
        
        /* Obtain a proper font */
        typeface_ = Typeface.createFromAsset (getAssets(), "DisplayOTF.otf");
        
        /* Show the list */
        ListView list = (ListView) findViewById(R.id.lastgame_list);
        list.setAdapter(new LastGameAdapter());
        
        /* Install the required listener for the back button */
        Button back = (Button) findViewById(R.id.lastgame_menu_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	GameStatisticsPanel.this.finish();
            }
        });
	}
	
	public class LastGameAdapter extends BaseAdapter {
        public LastGameAdapter() {
        }

        public int getCount() {
        	// With no score the list stays empty, so getView never dereferences a null score_.
        	if (score_ == null) {
        		return 0;
        	}
            // One row for each indicator from the first enum value up to and including
            // SCORE_INDICATOR_HAMMER_USED, so the row position doubles as the ordinal passed to
            // values().
            return Score.ScoreIndicators.SCORE_INDICATOR_HAMMER_USED.ordinal() + 1;
        }
        
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater li = (LayoutInflater) GameStatisticsPanel.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            TextView entryValue, entryIndicator;
            // The typeface is applied only to freshly inflated rows, because a recycled
            // convertView already carries it.
            if (v == null) {
                v = li.inflate(R.layout.base_panel_stats_lastgame_entry, null);
                
                /* Pay attention for the special font */
                entryValue =((TextView) v.findViewById(R.id.stats_entry_value));
                entryIndicator =((TextView) v.findViewById(R.id.stats_entry_indicator));
                entryValue.setTypeface(typeface_);
                entryIndicator.setTypeface(typeface_);
            }
            
        	/* Get the viewer, and set the content */
            entryValue =((TextView) v.findViewById(R.id.stats_entry_value));
            entryIndicator =((TextView) v.findViewById(R.id.stats_entry_indicator));
            // Best equality and elapsed time are shown through getValueString, and every other
            // indicator as its numeric value turned into text.
            if ((ScoreIndicators.values()[position] == ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY)
            		|| ScoreIndicators.values()[position] == ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED) {
   	            entryValue.setText(score_.getValueString(ScoreIndicators.values()[position]));
            } else {
            	entryValue.setText(String.valueOf(score_.getValue(ScoreIndicators.values()[position])));
            }
            // The label also comes from the score, for the same indicator, with this activity as
            // its context.
            entryIndicator.setText(score_.getText(GameStatisticsPanel.this, ScoreIndicators.values()[position]));
            return v;
        }
    }
}
