package com.selneto.amathing.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.game.EqualityBar;
import com.selneto.amathing.model.Tile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the equalities of the current or last game grouped by level, newest level first, with
 * per-level totals and an overall total.
 */
public class GameHistoryPanel extends Activity {
	protected int equalityCount_;
	protected int historyTotal_;
	/**
	 * Indexed by level number; levels never named in the sequence keep empty lists, and each inner
	 * list holds one equality per entry in play order.
	 */
	protected ArrayList<ArrayList<ArrayList<Tile> > > equalityTiles_;
	protected ArrayList<ArrayList<Integer> > equalityPoints_;
	protected ArrayList<ArrayList<Integer> > equalityCascades_;
	protected ArrayList<ArrayList<Boolean> > equalityChains_;
	protected ArrayList<ArrayList<Boolean> > equalityAmathings_;
	protected ArrayList<Integer> equalityTotals_;
	
	protected HashMap<Integer,Integer> perLevelTotals_;
	
	protected Typeface numbersFont_;
	
	/**
	 * Reads the game data from the intent extras; getExtras() must be non-null or this throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.base_stats_gamehistory);
        
        /* Dereference the bundle */
        String equalitiesSequence = getIntent().getExtras().getString("equalities_sequence");
        String perLevelPointsSequence = getIntent().getExtras().getString("per_level_points_sequence");
        final boolean inProgress = getIntent().getExtras().getBoolean("game_in_progress");
        final int slotId = getIntent().getExtras().getInt("slot_id");
        final int levelId = getIntent().getExtras().getInt("level_id");
        
        // The font must be loaded before the adapter is set, since every list row applies it.
        numbersFont_ = Typeface.createFromAsset (getAssets(), "SF Digital Readout Heavy.ttf");
        
        ((TextView) findViewById(R.id.game_history_total_value)).setTypeface(numbersFont_);
        
        ((TextView) findViewById(R.id.game_history_title)).setText(
        		(inProgress) ? getString(R.string.history_stats_current_game) : getString(R.string.history_stats_last_game));
        
        /* Load the data and show it */
        loadHistoryContent(equalitiesSequence, perLevelPointsSequence);
        ((TextView) findViewById(R.id.game_history_total_value)).setText(String.valueOf(historyTotal_));
        
        /* Show all the levels equalities */
        ListView levelsList = (ListView) findViewById(R.id.game_history_levels_list);
        // The adapter reads the fields filled by loadHistoryContent, so loading must happen first.
        levelsList.setAdapter(new HistoryAdapter(this));
        
        /* Set the listener to the Back button */
        Button back = (Button) findViewById(R.id.game_history_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	GameHistoryPanel.this.finish();
            	overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });
        
        // Only the game identifiers are passed on, and the statistics panel looks the score up
        // again from them.
        Button stats = (Button) findViewById(R.id.game_history_stats);
        stats.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Bundle b = new Bundle();
	       			// Send the game data to the statistics panel
            	   b.putBoolean("game_in_progress", inProgress);
	       	       b.putInt("slot_id", slotId);
	       	       b.putInt("level_id", levelId);
	       	       
            	startActivity(new Intent(GameHistoryPanel.this, GameStatisticsPanel.class).putExtras(b));
            	overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });
	}
	
	/**
	 * Parses records of the form "eq;eq;...:level:", where each eq is "tile,tile,...@CCA@points".
	 * The level number follows its content, so content is held in cont until the next non-empty
	 * token arrives. For example, "1,+,1,=,2@010@5:3:" gives level 3 one equality worth 5 points,
	 * 0 cascades, a chain and no amathing.
	 */
	protected void loadHistoryContent(String eqSequence, String perLevelPoints) {
		equalityTiles_ = new ArrayList<ArrayList<ArrayList<Tile> > >();
		equalityPoints_ = new ArrayList<ArrayList<Integer> > ();
		equalityTotals_ = new ArrayList<Integer> ();
		equalityCascades_ = new ArrayList<ArrayList<Integer> > ();
		equalityChains_ = new ArrayList<ArrayList<Boolean> > ();
		equalityAmathings_ = new ArrayList<ArrayList<Boolean> > ();
		
		historyTotal_ = 0;
		equalityCount_ = 0;
		
		/* Examine the equations history */
		String cont = null;
		int lowestLevel = Integer.MAX_VALUE;
		// An empty content is a level with no equalities; an empty level token, such as the one
		// left by a trailing ':', is skipped.
		for (String s : eqSequence.split(":")) {
			if (cont != null && s.trim().length() == 0) {
				continue;
			}
			if (cont == null) {
				cont = s;
			} else {
				/* Fill all the internal arrays for this level / equations */
				int level = Integer.valueOf(s.trim());
				// Grows every per-level list up to this level index, so levels may arrive out of
				// order or with gaps.
				while (equalityTiles_.size() <= level) {
					equalityTiles_.add(new ArrayList<ArrayList<Tile>>());
				}
				while (equalityCascades_.size() <= level) {
					equalityCascades_.add(new ArrayList<Integer>());
				}
				while (equalityChains_.size() <= level) {
					equalityChains_.add(new ArrayList<Boolean>());
				}
				while (equalityAmathings_.size() <= level) {
					equalityAmathings_.add(new ArrayList<Boolean>());
				}
				while (equalityPoints_.size() <= level) {
					equalityPoints_.add(new ArrayList<Integer> ());
				}
				// A repeated level replaces the earlier entries instead of appending to them.
				equalityTiles_.set(level, new ArrayList<ArrayList<Tile>>());
				equalityCascades_.set(level, new ArrayList<Integer>());
				equalityChains_.set(level, new ArrayList<Boolean>());
				equalityAmathings_.set(level, new ArrayList<Boolean>());
				equalityPoints_.set(level, new ArrayList<Integer>());
				
				lowestLevel = Math.min(lowestLevel, level);
				
				/* Create an amount, and work on the level equations */
				int levelTotal = 0;
				for (String content : cont.split(";")) {
					if (content.trim().length() == 0) {
						continue;
					}
					/* Separate the equality from the points */
					String eq = content.split("@")[0];
					// Every entry needs three '@' parts and a bonus of at least three characters,
					// or this throws.
					String bonus = content.split("@")[1];
					String points = content.split("@")[2];
					
					/* Create the equality */
					ArrayList<Tile> equality = new ArrayList<Tile>();
					for (String n : eq.split(",")) {
						equality.add(Tile.createFromText(n));
					}
					
					/* Take and add the content */
					equalityTiles_.get(level).add(equality);
					// The first bonus digit is the cascade count (0-9); the second and third are
					// '1' flags for chain and amathing.
					equalityCascades_.get(level).add(bonus.getBytes()[0] - '0');
					equalityChains_.get(level).add(bonus.getBytes()[1] == '1');
					equalityAmathings_.get(level).add(bonus.getBytes()[2] == '1');
					equalityPoints_.get(level).add(Integer.valueOf(points));

					/* Accumulate for the level */
					levelTotal += Integer.valueOf(points);
				}
				// A level total is stored only after all its equalities have been summed.
				while (equalityTotals_.size() <= level) {
					equalityTotals_.add(0);
				}
                historyTotal_ += levelTotal - equalityTotals_.get(level);
                equalityTotals_.set(level, levelTotal);
                
                /* Clean the content string, so the next level content may be read */
				cont = null;
			}
		}
		/* The list shows every level from the highest down to the lowest one named: an entry for
		 * the level itself, then its equalities */
		for (int level = lowestLevel; level < equalityTiles_.size(); level++) {
			equalityCount_ += equalityTiles_.get(level).size() + 1;
		}
		/* Now also take the accumulations of each level */
		perLevelTotals_ = new HashMap<Integer,Integer>();
		// Without per-level accumulations, historyTotal_ remains the sum of the equality points.
		if ((perLevelPoints == null) || (perLevelPoints.length() <= 0)) {
			return;
		}
		int doneLevel = 0, doneTotal = 0;
		for (String s : perLevelPoints.split(":")) {
			if (s.trim().length() == 0) {
				continue;
			}
			// Each entry is "level=points", where points is the running accumulation up to that
			// level.
			int points = Integer.valueOf(s.split("=")[1].trim());
			perLevelTotals_.put(Integer.valueOf(s.split("=")[0].trim()), points);
			
			/* Keep the highest total, then add the equalities of the levels after it */
			if (points >= doneTotal) {
				doneTotal = points;
				doneLevel = Integer.valueOf(s.split("=")[0].trim());
			}
		}
		for (int level = doneLevel + 1; level < equalityTotals_.size(); level++) {
			doneTotal += equalityTotals_.get(level);
		}
		historyTotal_ = doneTotal;
	}
	
    /**
     * Rows are laid out level by level from the highest index down: one header row, then that
     * level's equalities.
     */
    public class HistoryAdapter extends BaseAdapter {
        public HistoryAdapter(Context c) {
        }

        public int getCount() {
            return equalityCount_;
        }
        
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The position is mapped by walking the levels and subtracting size+1 per level. For
         * example, with level 2 holding 3 equalities, positions 0-3 fall in level 2 and position 4
         * becomes level 1's header. convertView is ignored because there are two row layouts.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	/* Go through every level, and show the points for the level, then the values */
        	for (int i = equalityTiles_.size() - 1; i >= 0; i--) {
        		if (position == 0) {
        			LayoutInflater li = (LayoutInflater) GameHistoryPanel.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = li.inflate(R.layout.base_game_panel_history_total_entry, null);
                    ((TextView) v.findViewById(R.id.game_history_total_text)).setText(
                    		String.format(getString(R.string.history_stats_level_n),i));
                    
                    /* Get the level total for this level, and the previous, so it is possible
                     * to calculate the level acum (for this level) */
                    int previousLevelAcum = 0;
                    if (perLevelTotals_.containsKey(i - 1)) {
                    	previousLevelAcum = perLevelTotals_.get(i - 1);
                    }
                    int thisLevelAcum = 0;
                    if (perLevelTotals_.containsKey(i)) {
                    	thisLevelAcum = perLevelTotals_.get(i);
                    }
                    int eqAdded = equalityTotals_.get(i);
                    // Bonus earned beyond the equalities: (acc(i) - acc(i-1)) - sum of equalities.
                    // For example, 150 - 100 - 40 gives "+10".
                    int levelPlus = (thisLevelAcum - previousLevelAcum) - eqAdded;
                    
                    ((TextView) v.findViewById(R.id.game_history_total_points)).setTypeface(numbersFont_);
                    ((TextView) v.findViewById(R.id.game_history_total_points_plus)).setTypeface(numbersFont_);
                    
                    if (levelPlus > 0) {
                    	((TextView) v.findViewById(R.id.game_history_total_points_plus)).setText("+" + String.valueOf(levelPlus));
                    } else {
                    	((TextView) v.findViewById(R.id.game_history_total_points_plus)).setText("");
                    }
                    ((TextView) v.findViewById(R.id.game_history_total_points)).setText(String.valueOf(eqAdded));
        			return v;
        		}
        		// Position 0 was the header, so equality k of this level sits at position k+1.
        		if (position > equalityTiles_.get(i).size()) {
        			/* The equality for this position was not found in this level, go on with the next */
        			position -= equalityTiles_.get(i).size() + 1;
        			continue;
        		}
        		
        		/* This is the one so take its number */
	        	LayoutInflater li = (LayoutInflater) GameHistoryPanel.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View v = li.inflate(R.layout.base_game_panel_history_entry, null);
	            
	            /* Get the viewer, and set the content */
	            FrameLayout tilesHolder = (FrameLayout) v.findViewById(R.id.game_history_entry_tiles);
	            EqualityBar eqBar = new EqualityBar(GameHistoryPanel.this, Gravity.BOTTOM | Gravity.LEFT);
	            tilesHolder.addView(eqBar);
	            
	            ((TextView) v.findViewById(R.id.game_history_entry_points)).setTypeface(numbersFont_);
	            ((TextView) v.findViewById(R.id.game_history_entry_points)).setText(
	            		String.valueOf(equalityPoints_.get(i).get(position - 1)));
	            
	            eqBar.setEqualityToDisplay(equalityCascades_.get(i).get(position - 1),
	            		equalityChains_.get(i).get(position - 1),
	            		equalityAmathings_.get(i).get(position - 1),
	            		equalityTiles_.get(i).get(position - 1));
	            return v;
	        }
        	// Not reached: equalityCount_ covers exactly the rows walked above.
        	return null;
        }
    }
}
