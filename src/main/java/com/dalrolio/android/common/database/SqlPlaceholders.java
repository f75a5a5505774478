/*
 * Builds a bracketed group of num comma-separated ? marks; for example, 3 gives (?,?,?).
 */
package com.dalrolio.android.common.database;

import android.text.TextUtils;

import java.util.Collections;

public class SqlPlaceholders {
	public static String placeholders(int num) {
		return '(' +
				TextUtils.join(",", Collections.nCopies(num, "?")) +
				')';
	}
}
