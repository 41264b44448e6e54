/*
 * Shows historical statistics as a list of rows, each pairing a value with a text that describes
 * it. onCreate loads the rows once from the score history, passing this activity as the context.
 * HistoricalAdapter then maps row n to historical_ entry n.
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

import java.util.ArrayList;

public class HistoricalPanel extends Activity {
	/**
	 * Each array holds the shown value at index 0 and its descriptive label at index 1.
	 */
	protected ArrayList<String[]> historical_;
	protected Typeface typeface_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.base_stats_historical);
        
        historical_ = ScoreHistory.getInstance().getHistorical(this);
        
        /* Show the list */
        ListView list = (ListView) findViewById(R.id.historical_list);
        list.setAdapter(new HistoricalAdapter());
        
        /* Obtain a proper font */
        typeface_ = Typeface.createFromAsset (getAssets(), "DisplayOTF.otf");
        
        /* Install the required listener for the back button */
        Button back = (Button) findViewById(R.id.historical_menu_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	HistoricalPanel.this.finish();
            }
        });
	}
	
    public class HistoricalAdapter extends BaseAdapter {
        public HistoricalAdapter() {
        }

        public int getCount() {
            // One row per historical entry; an empty list shows no rows.
            return historical_.size();
        }
        
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater li = (LayoutInflater) HistoricalPanel.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            // The special font goes only on the value text and only at inflation, so a recycled
            // row keeps it.
            if (v == null) {
                v = li.inflate(R.layout.base_panel_stats_historical_entry, null);
                
                /* Pay attention for the special font */
                ((TextView) v.findViewById(R.id.historical_entry_value)).setTypeface(typeface_);
            }
            
	        /* Get the viewer, and set the content */
            TextView entryValue =((TextView) v.findViewById(R.id.historical_entry_value));
            TextView entryIndicator =((TextView) v.findViewById(R.id.historical_entry_indicator));
            // Both texts are set on every call, so a reused row always shows the entry for its
            // current position.
            entryValue.setText(historical_.get(position)[0]);
            entryIndicator.setText(historical_.get(position)[1]);
            return v;
        }
    }
}
