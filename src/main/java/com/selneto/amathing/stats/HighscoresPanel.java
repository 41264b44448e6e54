/*
 * Lists up to TOP_SHOWN high scores, fetched once from the score history in onCreate. Each entry
 * is a list of strings that HighscoresAdapter reads by index: rank, points, level number and a
 * time in seconds. The last two are parsed as integers. The adapter sets all four fields on every
 * call, so a recycled row never keeps text from an earlier entry.
 */
package com.selneto.amathing.stats;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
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

import java.util.ArrayList;
import java.util.Date;

public class HighscoresPanel extends Activity {
	/**
	 * Upper limit handed to getHighscores; the returned list may hold fewer entries, and the row
	 * count follows its size.
	 */
	protected static final int TOP_SHOWN = 10;
	
	protected ArrayList<ArrayList<String> > topScores_;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.base_stats_highscores);
        
        // Read only here, so the list does not change while the panel stays open.
        topScores_ = ScoreHistory.getInstance().getHighscores(TOP_SHOWN);
        
        /* Show the content, if available */
        ListView highscores = (ListView) findViewById(R.id.highscores_list);
        highscores.setAdapter(new HighscoresAdapter());
        
        Button back = (Button) findViewById(R.id.highscores_menu_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	HighscoresPanel.this.finish();
            }
        });
	}
	
    public class HighscoresAdapter extends BaseAdapter {
        public HighscoresAdapter() {
        }

        public int getCount() {
            return topScores_.size();
        }
        
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater li = (LayoutInflater) HighscoresPanel.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            if (v == null) {
                v = li.inflate(R.layout.base_panel_stats_highscores_entry, null);
            }
            
            // Index 3 holds seconds: the parsed int is multiplied by the long 1000L, so the
            // product is computed as a long without int overflow, and a stored 90 becomes 90000
            // ms. A non-numeric value throws NumberFormatException.
            Date date = new Date(Integer.valueOf(topScores_.get(position).get(3)) * 1000L);
            // Only day and month are shown, with no year.
            final String shownDate = (String)DateFormat.format("dd/MM", date);
            
	        /* Get the viewer, and set the content */
            TextView entryPosition = (TextView) v.findViewById(R.id.highscore_entry_position);
            TextView entryPoints = (TextView) v.findViewById(R.id.highscore_entry_points);
            TextView entryLevel = (TextView) v.findViewById(R.id.highscore_entry_level);
            TextView entryDate = (TextView) v.findViewById(R.id.highscore_entry_date);
            
            entryPosition.setText(topScores_.get(position).get(0));
            entryPoints.setText(topScores_.get(position).get(1));
            // The level is parsed into an Integer so that the format string receives a number
            // rather than text.
            entryLevel.setText(
            		String.format(getString(R.string.select_game_level_n),
            		Integer.valueOf(topScores_.get(position).get(2))));
            entryDate.setText(shownDate);
            return v;
        }
    }
}
