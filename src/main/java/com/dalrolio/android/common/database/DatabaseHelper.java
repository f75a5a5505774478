/*
 * SQLiteOpenHelper base that runs caller-supplied operations on the writable database. By default
 * each operation runs inside a transaction that commits only if the operation returns normally,
 * and the database is closed afterwards.
 */
package com.dalrolio.android.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	protected Context context;
	
	public interface DatabaseOperation<TReturn> {
		TReturn run(SQLiteDatabase db);
	}
	
	public DatabaseHelper(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	public <TResult> TResult execute(DatabaseOperation<TResult> op) {
		return execute(op, false, true);
	}
	
	/**
	 * Same as execute(op): it starts its own transaction and closes the database afterwards.
	 */
	public <TResult> TResult executeInTransaction(DatabaseOperation<TResult> op) {
		return execute(op, false, true);
	}
	
	/**
	 * Synchronized on the helper, so operations run one at a time. Pass alreadyInTransaction true
	 * when an outer transaction is open, so that its commit or rollback governs. Pass
	 * closeAfterOperation false to keep the database open.
	 */
	public synchronized <TResult> TResult execute(
			DatabaseOperation<TResult> op, 
			boolean alreadyInTransaction, 
			boolean closeAfterOperation) {
		
		// get database
		TResult returnValue;
		SQLiteDatabase db = this.getWritableDatabase();
	
		try {
			// if not already in transaction, start transaction now
			if (!alreadyInTransaction)
				db.beginTransaction();
			
			// run the operation and get return value
			returnValue = op.run(db);				
			
			// if started transaction here, set it successful and 
			// then end transaction
			if (!alreadyInTransaction) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (!alreadyInTransaction) {
				// setTransactionSuccessful is reached only when run returns normally; without it,
				// endTransaction rolls back, so an exception undoes the writes.
				db.endTransaction();
			}

			if (closeAfterOperation) {
				db.close();
			}
		}
		
		return returnValue;		
	}
	
	public Context getContext() {
		return context;
	}
	
}
