/*
 * Removes a tag by passing the first string argument, an id, to the tag table's markDeleted. The
 * constructor registers no listener, and the task returns null.
 */
package com.dalrolio.android.imquit.tag.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class RemoveTagTask extends DaoTask<String, Void, Void, AppDatabase> {
	public RemoveTagTask(StorageApplication app) {
		super(app.registerDao(new AppDatabase(app)));
	}

	protected Void removeTag(String... ids) {
		// Only the first id is handled per call, and an empty call throws
		// ArrayIndexOutOfBoundsException.
		final String id = ids[0];
		dao.getEncourageDao().markDeleted(id);

		return null;
	}

	@Override
	protected Void doInBackground(String... params) {
		return this.removeTag(params);
	}
}
