package com.veltevia.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows sections one after another, each a header row with its caption followed by the rows of
 * its own adapter. Header rows are not clickable and have a view type of their own.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;

	private final ArrayList<String> captions = new ArrayList<String>();
	private final ArrayList<Adapter> adapters = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		adapters.add(adapter);
	}

	/**
	 * Index of the section holding this position, and in position[0] the row within that
	 * section: -1 for its header.
	 */
	private int locate(int[] position) {
		for (int section = 0; section < adapters.size(); section++) {
			int size = adapters.get(section).getCount() + 1;
			if (position[0] < size) {
				position[0]--;
				return section;
			}
			position[0] -= size;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : adapters) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] row = {position};
		int section = locate(row);
		return row[0] < 0 ? captions.get(section) : adapters.get(section).getItem(row[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter adapter : adapters) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] row = {position};
		int section = locate(row);
		if (row[0] < 0) {
			return TYPE_HEADER;
		}
		int type = 1;
		for (int i = 0; i < section; i++) {
			type += adapters.get(i).getViewTypeCount();
		}
		return type + adapters.get(section).getItemViewType(row[0]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = {position};
		int section = locate(row);
		if (row[0] < 0) {
			return getHeaderView(captions.get(section), section, convertView, parent);
		}
		return adapters.get(section).getView(row[0], convertView, parent);
	}
}
