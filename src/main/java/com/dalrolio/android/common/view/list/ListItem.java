/*
 * Holds one row's title, optional subtitle and optional icon resource; ItemAdapter hides the views
 * for a null subtitle or icon.
 */
package com.dalrolio.android.common.view.list;

public class ListItem {

	private String title;
	private Integer iconRes;
	private String subtitle;
	
	public ListItem(String title, String subtitle, Integer iconRes) {
		this.title = title;
		this.iconRes = iconRes;
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Integer getIconRes() {
		return iconRes;
	}

}
