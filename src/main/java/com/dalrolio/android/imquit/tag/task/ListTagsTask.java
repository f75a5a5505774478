package com.dalrolio.android.imquit.tag.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.IdLabel;

import java.util.List;

public class ListTagsTask extends DaoTask {
	public ListTagsTask(StorageApplication app, ResultCallback<List<IdLabel>> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
	}

	/**
	 * The arguments are never read; the task result is the full list returned by the tag table's
	 * getAll.
	 */
	protected List<IdLabel> listTags(Void... nothings) {
		List<IdLabel> allTags = ((AppDatabase) dao).getTagTable().getAll();

		return allTags;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.listTags((Void[])params);
	}
}
