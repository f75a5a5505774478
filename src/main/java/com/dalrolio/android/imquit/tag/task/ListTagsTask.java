package com.dalrolio.android.imquit.tag.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.IdLabel;

import java.util.List;

public class ListTagsTask extends DaoTask<Void, Void, List<IdLabel>, AppDatabase> {
	public ListTagsTask(StorageApplication app, ResultCallback<List<IdLabel>> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
	}

	/**
	 * The arguments are never read; the task result is the full list returned by the tag table's
	 * getLocalEncourages.
	 */
	protected List<IdLabel> listTags(Void... nothings) {
		return dao.getEncourageDao().getLocalEncourages();
	}

	@Override
	protected List<IdLabel> doInBackground(Void... params) {
		return this.listTags(params);
	}
}
