/*
 * Binds ListItem objects into rows of a layout chosen by the caller. It fills an optional icon,
 * title and subtitle view, found by the ids given to the constructor, and uses the same binding
 * for list rows and drop-down rows.
 */
package com.dalrolio.android.common.view.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<ListItem> {
	private Activity activity;
	private List<ListItem> items;
	private int layoutRes;
	private int iconId, titleId, subtitleId;
	
	public ItemAdapter(Activity act, List<ListItem> items, int layoutRes, int iconId, int titleId, int subtitleId) {
		super(act, layoutRes, items);
		this.activity = act;
		this.items = items;
		this.layoutRes = layoutRes;
		this.iconId = iconId;
		this.titleId = titleId;
		this.subtitleId = subtitleId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; a row is inflated only when none is offered.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(layoutRes, parent, false);
		}
		
		ListItem item = items.get(position);
		Integer iconRes = item.getIconRes();
		String title = item.getTitle();
		String subtitle = item.getSubtitle();

		ImageView icon = (ImageView) convertView.findViewById(this.iconId);
		// Each view is optional in case the layout lacks that id. Visibility is set in both
		// branches because a recycled row may keep the hidden state of an earlier item.
		if (icon != null) {
			if (iconRes == null) {
				icon.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(iconRes);
			}
		}
		
		TextView titleView = (TextView) convertView.findViewById(this.titleId);
		if (titleView != null) {
			// Always shown, even when the title is null.
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
			
		TextView subtitleView = (TextView) convertView.findViewById(this.subtitleId);
		if (subtitleView != null) {
			if (subtitle == null) {
				subtitleView.setVisibility(View.GONE);
			} else {
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(subtitle);
			}
		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use the same layout and binding as list rows.
		return getView(position, convertView, parent);
	}
}
