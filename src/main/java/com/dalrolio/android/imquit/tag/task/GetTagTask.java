/*
 * Fetches one tag picked by the tag table's getRandomEncourage and hands it to the listener given
 * at construction. The task takes no arguments.
 */
package com.dalrolio.android.imquit.tag.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.IdLabel;

public class GetTagTask extends DaoTask<Void, Void, IdLabel, AppDatabase> {
	public GetTagTask(StorageApplication app, ResultCallback<IdLabel> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
	}

	/**
	 * The Void arguments are never read; the tag table alone decides which tag is returned.
	 */
	protected IdLabel getTag(Void... args) {
		return dao.getEncourageDao().getRandomEncourage();
	}

	@Override
	protected IdLabel doInBackground(Void... params) {
		return this.getTag(params);
	}
}
