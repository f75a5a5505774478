/*
 * Adds one tag by passing the first string argument to the tag table's addEncourage. The
 * constructor registers no listener, and the task returns null.
 */
package com.dalrolio.android.imquit.tag.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class AddTagTask extends DaoTask<String, Void, Void, AppDatabase> {
	public AddTagTask(StorageApplication app) {
		super(app.registerDao(new AppDatabase(app)));
	}

	protected Void addTag(String... titles) {
		// Extra titles are ignored, and an empty call throws ArrayIndexOutOfBoundsException.
		final String title = titles[0];
		dao.getEncourageDao().addEncourage(title);

		return null;
	}

	@Override
	protected Void doInBackground(String... params) {
		return this.addTag(params);
	}
}
