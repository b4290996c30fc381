/*
 * Rebuilds a letter-to-first-position map on each notifyDataSetChanged and hands it to the
 * QuickAlphabeticBar. Each row's header is drawn by comparing its initial with the row above. Both
 * rely on the list being grouped by initial, and the adapter does no sorting. An unsorted list
 * therefore gets several headers per letter, and the bar knows only each letter's first row.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.ui.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact rows: name and device number, with a letter header over the first contact of each
 * initial. On each change it hands the A-Z bar the position of the first contact of every letter.
 */
public class ContactAdapter extends BaseAdapter {

	private ArrayList<MyContacts> items;
	private QuickAlphabeticBar alphabeticBar;
	private LayoutInflater inflater;

	public ContactAdapter(Context context, ArrayList<MyContacts> items, QuickAlphabeticBar alphabeticBar) {
		this.items = items;
		this.alphabeticBar = alphabeticBar;
		inflater = LayoutInflater.from(context);
		// Run from the constructor so the bar has its index before the list first draws. items and
		// alphabeticBar must already be set, since the override uses both.
		notifyDataSetChanged();
	}

	/** A-Z for a name starting with a Latin letter, "#" for any other. */
	private static String initial(MyContacts contacts) {
		String name = contacts.getName();
		// Example: "bob" gives 'B', "3D Lab" gives '3', and a null or empty name gives '#'.
		char c = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		// Only ASCII A to Z pass; an initial such as 'É' or a non-Latin letter falls into "#".
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public void notifyDataSetChanged() {
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < items.size(); i++) {
			String letter = initial(items.get(i));
			// Only the first row of each letter is kept: Alice, Anna, Bob give A→0 and B→2.
			if (!alphaIndexer.containsKey(letter)) {
				alphaIndexer.put(letter, i);
			}
		}
		// The bar's map is replaced before super asks the list to redraw.
		alphabeticBar.setAlphaIndexer(alphaIndexer);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact, parent, false);
		}
		MyContacts contacts = items.get(position);
		String letter = initial(contacts);
		TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
		alpha.setText(letter);
		// The header shows at row 0 and wherever the initial differs from the previous row's. With
		// Alice, Anna, Bob it shows on rows 0 and 2.
		alpha.setVisibility(position == 0 || !letter.equals(initial(items.get(position - 1))) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.name)).setText(contacts.getName());
		((TextView) convertView.findViewById(R.id.number)).setText(contacts.getDisplayname());
		return convertView;
	}
}
