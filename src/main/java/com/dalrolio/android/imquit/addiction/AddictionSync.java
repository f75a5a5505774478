/*
 * Copies an addiction's settings from the database into shared preferences, so code that reads
 * preferences sees the selected addiction. Both public methods first compare the given id with the
 * stored addiction id and return early when they match, so an unchanged selection causes no writes
 * and no lookup. syncAddictionById loads the row through the DAO and then hands it to syncRecord.
 */
package com.dalrolio.android.imquit.addiction;

import android.content.Context;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Addiction;

// Helper methods to sync state on the app with state on the database
public class AddictionSync {

    public static void syncRecord(Context context, Addiction addiction) {
        if (!isRecordChanged(context, addiction)) {
            return;
        }
        // The id is written last, after the time unit, the record-amount flag and the cost.
        // fromDbValue throws a RuntimeException if the stored time unit matches no
        // DisplayTimeUnit.
        Prefs.setTimeUnit(context, DisplayTimeUnit.fromDbValue(addiction.getTimeUnit()));
        Prefs.setRecordAmount(context, addiction.isRecordAmount());
        Prefs.setCost(context, addiction.getCost());
        Prefs.setAddictionId(context, addiction.getId().toString());
    }

    public static void syncAddictionById(StorageApplication context, String addictionId) {
        if (!isAddictionIdChanged(context, addictionId)) {
            return;
        }

        // The lookup runs only when the id differs from the stored one. A null result leaves
        // preferences untouched.
        Addiction addiction = context.registerDao(new AppDatabase(context))
                .getAddictionDao().getById(addictionId);

        if (addiction != null) {
            syncRecord(context, addiction);
        }
    }

    /**
     * A record counts as changed only when its id differs from the stored one; time unit,
     * record-amount flag and cost are not compared.
     */
    private static boolean isRecordChanged(Context context, Addiction addiction) {
        if (!isAddictionIdChanged(context, addiction.getId().toString())) {
            return false;
        }
        return true;
    }

    private static boolean isAddictionIdChanged(Context context, String addictionId) {
        // Prefs returns "1" when no id has been stored, so an addiction with id "1" counts as
        // unchanged on a first run.
        String currentAddictionId = Prefs.getAddictionId(context);
        return !currentAddictionId.equals(addictionId);
    }
}
