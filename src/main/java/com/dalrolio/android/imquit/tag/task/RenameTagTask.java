/*
 * Renames a tag by passing the current and the new title to the tag table's updateEncourage. No
 * listener is registered, and the task returns null.
 */
package com.dalrolio.android.imquit.tag.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class RenameTagTask extends DaoTask<String, Void, Void, AppDatabase> {
	public RenameTagTask(StorageApplication app) {
		super(app.registerDao(new AppDatabase(app)));
	}

	protected Void renameTag(String... args) {
		// Argument order matters: args[0] is the existing title and args[1] the replacement. Fewer
		// than two arguments throw ArrayIndexOutOfBoundsException.
		final String title = args[0];
		final String newTitle = args[1];
		dao.getEncourageDao().updateEncourage(title, newTitle);

		return null;
	}

	@Override
	protected Void doInBackground(String... params) {
		return this.renameTag(params);
	}
}
