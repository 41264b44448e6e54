/*
 * Merges several list adapters into one sectioned list: each added section gives a header row with
 * its title, then its adapter's rows. Every position-based method walks the sections in order,
 * subtracting each section's size (its count plus one for the header) until the position falls
 * inside one. Headers share view type 0 and are disabled, and row types are shifted so that no two
 * sections share a type. addSection fills headers_ and sections_ together, so index i of one
 * matches index i of the other.
 */
package com.selneto.amathing.achieve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selneto.amathing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter made of sections: each section is a header row with its title, followed by the
 * rows of that section's own adapter.
 */
public class AchievementAdapter extends BaseAdapter {

	public static final int TYPE_SECTION_HEADER = 0;

	protected final Context context_;
	protected final List<String> headers_ = new ArrayList<String>();
	protected final List<Adapter> sections_ = new ArrayList<Adapter>();

	public AchievementAdapter(Context context) {
		context_ = context;
	}

	public void addSection(String section, Adapter adapter) {
		headers_.add(section);
		sections_.add(adapter);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections_) {
			// The +1 is the header row, so an empty section still gives one position. For example,
			// sections of 15 and 14 rows give 31 positions.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * The header is type 0; the rows of each section take the types after those of the sections
	 * before it.
	 */
	@Override
	public int getViewTypeCount() {
		// Starts at 1 to count the header type.
		int total = 1;
		for (Adapter adapter : sections_) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Offset of the current section's row types; it starts at 1 so no row type collides with
		// the header's 0.
		int type = 1;
		for (Adapter adapter : sections_) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				// Example with sections of 3 and 2 rows: position 5 is past the first section's 4
				// positions, becomes 1 in the second, and returns that section's row 0 type plus
				// the offset 1 + the first adapter's type count.
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Reached only for positions past the last section.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public Object getItem(int position) {
		for (int section = 0; section < sections_.size(); section++) {
			Adapter adapter = sections_.get(section);
			if (position == 0) {
				return headers_.get(section);
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The flat position doubles as the id.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers can't be tapped. Positions outside every section get IGNORE_ITEM_VIEW_TYPE (-1),
		// so they count as enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int section = 0; section < sections_.size(); section++) {
			Adapter adapter = sections_.get(section);
			if (position == 0) {
				// A recycled view is reused as it is; ListView only hands back a view of the same
				// type, which here is another header.
				View header = convertView;
				if (header == null) {
					header = LayoutInflater.from(context_).inflate(R.layout.base_panel_achieve_header, parent, false);
				}
				((TextView) header.findViewById(R.id.panel_achieve_header_text)).setText(headers_.get(section));
				return header;
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				// The section's own adapter builds the row, given the position counted from its
				// first row.
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
