/*
 * Wraps another SpinnerAdapter and adds a placeholder row with fixed text at position 0, shifting
 * every base position up by one. Positions 0 and -1 map to the placeholder, which returns a null
 * item, id -1 and view type -1. Any other position p is passed to the base as p - 1. For a base
 * with 3 items, getCount returns 4, and position 2 reads base item 1. Observers, stable ids, view
 * type count and isEmpty are all delegated directly to the base adapter.
 */
package cc.quarovo.tdfutures.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class SpinnerAdapterWithNoValue implements SpinnerAdapter
{
	private SpinnerAdapter _current;
	private Context mContext;
	private static final String defaultValue = "Choisir";

	public SpinnerAdapterWithNoValue(Context context, SpinnerAdapter base)    {
		super();         

		this.mContext = context;         
		this._current = base;
	}      

	public int getCount() {
		// The extra 1 is the placeholder row, so an empty base still yields a count of 1.
		return 1 + _current.getCount();
	}

	public Object getItem(int position) {
		return ((position == 0 || position == -1) ? null : _current.getItem(position -1));
	}

	public long getItemId(int position) {
		return ((position == 0 || position == -1) ? -1 : _current.getItemId(position -1));
	}

	public int getItemViewType(int position) {
		return ((position == 0 || position == -1) ? -1 : _current.getItemViewType(position -1));
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0 || position == -1)
		{
			// The placeholder inflates a new view on each call and ignores convertView, which
			// keeps it from reusing a base item's recycled view.
			LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			TextView v = (TextView) inflater.inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);
			v.setText(defaultValue);
			return v;
		}
		else
		{
			return _current.getView(position -1, convertView, parent);
		}
	}

	public int getViewTypeCount() {
		return _current.getViewTypeCount();
	}

	public boolean hasStableIds() {
		return _current.hasStableIds();
	}

	public boolean isEmpty() {
		return _current.isEmpty();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		_current.registerDataSetObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		_current.unregisterDataSetObserver(observer);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (position == 0 || position == -1)
		{
			LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// The cast relies on the platform dropdown layout's root being a CheckedTextView.
			CheckedTextView v = (CheckedTextView) inflater.inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);
			v.setText(defaultValue);
			return v;
		}
		else
			return _current.getDropDownView(position - 1, convertView, parent);
	}
}
