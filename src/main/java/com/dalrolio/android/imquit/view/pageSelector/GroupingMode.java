package com.dalrolio.android.imquit.view.pageSelector;

/**
 * The grouping mode of the list. Can be by year, month, day or all.
 */
public enum GroupingMode {
	/**
	 * ALL has no date unit; DateRange treats it as both at start and at end.
	 */
	DAY, MONTH, YEAR, ALL;
}
