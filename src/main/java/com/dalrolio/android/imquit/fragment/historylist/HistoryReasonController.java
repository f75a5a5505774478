/*
 * Runs the dialog chains that add, edit and delete history records, and tells a listener about the
 * date range each write returns. Adding and editing first load the stored entries. They list the
 * entry names plus a trailing create-new label in a text input dialog. Then come a date picker, a
 * time picker that rejects future moments and, when the amount preference is on, a number input.
 * Choosing a listed name writes through an id-based task, and typing a new name writes through a
 * key-based task; the record is then reloaded and passed to the caller's callback. The listener
 * and the last reason dialog are the only state kept between calls.
 */
package com.dalrolio.android.imquit.fragment.historylist;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.dialog.TextInputDialog;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.time.TimeUtils;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.model.DateRange;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.StoredEntry;
import com.dalrolio.android.imquit.tasks.ApplyDateTask;
import com.dalrolio.android.imquit.tasks.DeleteRecordTask;
import com.dalrolio.android.imquit.tasks.LoadRecordTask;
import com.dalrolio.android.imquit.tasks.SaveRecordByKeyTask;
import com.dalrolio.android.imquit.tasks.SaveRecordTask;
import com.dalrolio.android.imquit.tasks.UpdateRecordByKeyTask;
import com.dalrolio.android.imquit.tasks.UpdateRecordTask;
import com.dalrolio.android.imquit.task.local.LoadEntriesTask;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class HistoryReasonController {

    private final StorageApplication application;
    private final Activity activity;
    /**
     * Optional; while it is null, the range changes reported by writes and deletes are dropped.
     */
    private DateRangeListener listener;
    /**
     * The most recently built reason dialog. Each addReason or editReason call replaces it, so
     * dismissDialog reaches only that one.
     */
    private TextInputDialog reasonDialog;

    public HistoryReasonController(StorageApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    /**
     * Can be called at any time. A running write notifies whichever listener is set when its task
     * finishes, not the one set when it started.
     */
    public void setListener(DateRangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before the first reason dialog has been built. After that it calls dismiss on
     * the last one, even if it was already closed.
     */
    public void dismissDialog() {
        if (reasonDialog != null) {
            reasonDialog.dismiss();
        }
    }

    /**
     * Starts the add flow. callback receives the saved record; it may be null when the caller only
     * needs the listener update, since fetchRecord skips a null callback.
     */
    public void addReason(final ResultCallback<Event> callback) {
        // The pickers start at the current moment when grouping mode is ALL. Otherwise they start
        // at the date selected in Prefs, including its hour and minute.
        final Calendar calendar = Prefs.getGroupBy(application).equals(GroupingMode.ALL) ? Calendar.getInstance() : Prefs.getSelectedDate(application);
        new LoadEntriesTask(application, new ResultCallback<List<StoredEntry>>() {
            @Override
            public void onResult(final List<StoredEntry> entries) {
                // names holds one item per stored entry, in the same order, plus the create-new
                // label at the end. So a list index below entries.size() is also an index into
                // entries.
                final List<String> names = getNames(entries);
                // The 0 preselects the first listed name.
                reasonDialog = new TextInputDialog(activity, application.getString(R.string.diagTitleReason), names, 0,
                        application.getString(R.string.diagTitleNewOrEditReason), true, new TextInputDialog.TextConfirmListener() {
                    @Override
                    public void onItemChosen(int index) {
                        // Maps the chosen list position back to the stored entry's id, relying on
                        // names and entries sharing their order.
                        final Integer id = entries.get(index).getId();
                        showDateTimePicker(
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                activity, new DateTimeCallback() {
                                    @Override
                                    public void onDateTimePicked(final String date, final String time) {
                                        // The amount preference is read once the time has been
                                        // picked, not when the flow starts.
                                        if (Prefs.isRecordAmount(application)) {
                                            // The number input gets 1, 99 and the amount label.
                                            // null sits in the slot where editReason passes the
                                            // record's current amount.
                                            DialogUtils.showNumberInput(activity, 1, 99, activity.getString(R.string.prefTitleAmount), null, new DialogUtils.ValueCallback<Integer>() {
                                                @Override
                                                public void onResult(Integer value) {
                                                    new UpdateRecordTask(application, new ResultCallback<Object[]>() {
                                                        @Override
                                                        public void onResult(Object[] data) {
                                                            // The task's result is read as an array: index 0 is
                                                            // the DateRange to report and index 1 is the id of
                                                            // the record to reload.
                                                            notifyListener((DateRange) data[0]);
                                                            // Reloads the record whose id the task returned, not
                                                            // the chosen reason's id.
                                                            fetchRecord(callback, (Integer) data[1]);
                                                        }
                                                    }).execute(date, time, id, value);
                                                }
                                            });
                                        } else {
                                            // With amounts off, every new record is stored with an
                                            // amount of 1.
                                            new UpdateRecordTask(application, new ResultCallback<Object[]>() {
                                                @Override
                                                public void onResult(Object[] data) {
                                                    notifyListener((DateRange) data[0]);
                                                    fetchRecord(callback, (Integer) data[1]);
                                                }
                                            }).execute(date, time, id, 1);
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onTextEntered(final String reason) {
                        // String equality is exact, so a typed name that differs only in case is
                        // accepted. Typing the create-new label itself is rejected like any
                        // existing name, and the flow ends after the toast.
                        if (names.contains(reason)) {
                            Toast.makeText(activity, application.getString(R.string.errorNameConflict), Toast.LENGTH_LONG).show();
                        } else {
                            // The pickers start at the same moment as for a chosen name.
                            showDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                    activity, new DateTimeCallback() {
                                        @Override
                                        public void onDateTimePicked(final String date, final String time) {
                                            if (Prefs.isRecordAmount(application)) {
                                                DialogUtils.showNumberInput(activity, 1, 99, activity.getString(R.string.prefTitleAmount), null, new DialogUtils.ValueCallback<Integer>() {
                                                    @Override
                                                    public void onResult(Integer value) {
                                                        // Passes the typed reason text instead of an id. The
                                                        // result array has the same layout as
                                                        // UpdateRecordTask's.
                                                        new UpdateRecordByKeyTask(application, new ResultCallback<Object[]>() {
                                                            @Override
                                                            public void onResult(Object[] data) {
                                                                notifyListener((DateRange) data[0]);
                                                                fetchRecord(callback, (Integer) data[1]);
                                                            }
                                                        }).execute(date, time, reason, value);
                                                    }
                                                });
                                            } else {
                                                // Key-based write with the amount fixed at 1, with
                                                // the same result handling.
                                                new UpdateRecordByKeyTask(application, new ResultCallback<Object[]>() {
                                                    @Override
                                                    public void onResult(Object[] data) {
                                                        notifyListener((DateRange) data[0]);
                                                        fetchRecord(callback, (Integer) data[1]);
                                                    }
                                                }).execute(date, time, reason, 1);
                                            }
                                        }
                                    });
                        }
                    }
                });
                // Shown from the load callback, so it appears only once the entry list is
                // available. Until then reasonDialog still holds the previous dialog.
                reasonDialog.show();
            }

            // Builds the display list in entry order and appends the create-new label. An empty
            // entry list yields a single-item list holding only that label.
            private List<String> getNames(List<StoredEntry> entries) {
                List<String> names = new ArrayList<>(entries.size());
                for (StoredEntry s : entries) {
                    names.add(s.getName());
                }
                names.add(application.getString(R.string.createNew));
                return names;
            }
        }).execute();
    }

    /**
     * Loads the record with recordId and hands it to callback. With a null callback nothing is
     * loaded, which lets callers skip the reload.
     */
    public void fetchRecord(final ResultCallback<Event> callback, Integer recordId) {
        if (callback != null) {
            new LoadRecordTask(application, callback).execute(recordId);
        }
    }

    /**
     * Unpacks a DateRange into its start and end calendars for the listener. The range must not be
     * null while a listener is set.
     */
    private void notifyListener(DateRange dateRange) {
        if (listener != null) {
            listener.onRangeChanged(dateRange.getStart(), dateRange.getEnd());
        }
    }

    /**
     * Edits an existing record and reloads it by its own id. The picker starts at the record's
     * stored date and time.
     */
    public void editReason(final Event entry, final ResultCallback<Event> callback) {
        // Date and time are parsed separately: the picker takes year, month and day from start,
        // and hour and minute from end.
        final Calendar start = TimeUtils.parseDate(entry.getDate());
        final Calendar end = TimeUtils.parseTime(entry.getTime());
        final String currentReason = entry.getReason();
        final Integer id = entry.getId();
        new LoadEntriesTask(application, new ResultCallback<List<StoredEntry>>() {
            @Override
            public void onResult(final List<StoredEntry> entries) {
                int preselected = 0;
                final List<String> names = new ArrayList<>(entries.size());
                for (int i = 0; i < entries.size(); i++) {
                    StoredEntry entry = entries.get(i);
                    names.add(entry.getName());
                    // If several names equal the current reason, the last one wins. With no match, the first
                    // item stays preselected.
                    if (entry.getName().equals(currentReason)) {
                        preselected = i;
                    }
                }
                names.add(application.getString(R.string.createNew));
                // Unlike addReason, the dialog opens with the edited record's current reason
                // selected.
                reasonDialog = new TextInputDialog(activity, application.getString(R.string.diagTitleReason), names, preselected,
                        application.getString(R.string.diagTitleNewOrEditReason), true, new TextInputDialog.TextConfirmListener() {
                    @Override
                    public void onItemChosen(int index) {
                        // reasonId is the id of the chosen reason entry, while id stays the id of
                        // the record being edited; both go to the save task.
                        final Integer reasonId = entries.get(index).getId();
                        // Starts at the record's stored date and time, not at the current moment
                        // or the selected date.
                        showDateTimePicker(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE),
                                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE),
                                activity, new DateTimeCallback() {
                                    @Override
                                    public void onDateTimePicked(final String date, final String time) {
                                        if (Prefs.isRecordAmount(application)) {
                                            // entry here is the edited Event, because the loop
                                            // variable with that name is out of scope. Its amount is
                                            // the amount input's starting value.
                                            DialogUtils.showNumberInput(activity, 1, 99, activity.getString(R.string.prefTitleAmount),
                                                    entry.getAmount(), new DialogUtils.ValueCallback<Integer>() {
                                                        @Override
                                                        public void onResult(Integer value) {
                                                            // Arguments are the record id as a string, then
                                                            // date, time, the reason's id and the amount. This
                                                            // task yields a DateRange directly rather than an
                                                            // array.
                                                            new SaveRecordTask(application, new ResultCallback<DateRange>() {
                                                                @Override
                                                                public void onResult(DateRange range) {
                                                                    notifyListener(range);
                                                                    // Reloads by the edited record's own id, since the
                                                                    // save task returns no id.
                                                                    fetchRecord(callback, id);
                                                                }
                                                            }).execute(Integer.toString(id), date, time, reasonId, value);
                                                        }
                                                    });
                                        } else {
                                            // With amounts off, the edit sets the amount to 1,
                                            // whatever the record held before.
                                            new SaveRecordTask(application, new ResultCallback<DateRange>() {
                                                @Override
                                                public void onResult(DateRange range) {
                                                    notifyListener(range);
                                                    fetchRecord(callback, id);
                                                }
                                            }).execute(Integer.toString(id), date, time, reasonId, 1);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onTextEntered(final String reason) {
                        // The record's own current reason is in names too, so retyping it is
                        // rejected; it has to be chosen from the list instead.
                        if (names.contains(reason)) {
                            Toast.makeText(activity, application.getString(R.string.errorNameConflict), Toast.LENGTH_LONG).show();
                        } else {
                            showDateTimePicker(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE),
                                    end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE),
                                    activity, new DateTimeCallback() {
                                        @Override
                                        public void onDateTimePicked(final String date, final String time) {
                                            if (Prefs.isRecordAmount(application)) {
                                                DialogUtils.showNumberInput(activity, 1, 99, activity.getString(R.string.prefTitleAmount),
                                                        entry.getAmount(), new DialogUtils.ValueCallback<Integer>() {
                                                            @Override
                                                            public void onResult(Integer value) {
                                                                // Same argument order as SaveRecordTask, with the
                                                                // typed reason text in place of the reason id.
                                                                new SaveRecordByKeyTask(application, new ResultCallback<DateRange>() {
                                                                    @Override
                                                                    public void onResult(DateRange range) {
                                                                        notifyListener(range);
                                                                        fetchRecord(callback, id);
                                                                    }
                                                                }).execute(Integer.toString(id), date, time, reason, value);
                                                            }
                                                        });
                                            } else {
                                                new SaveRecordByKeyTask(application, new ResultCallback<DateRange>() {
                                                    @Override
                                                    public void onResult(DateRange range) {
                                                        notifyListener(range);
                                                        fetchRecord(callback, id);
                                                    }
                                                }).execute(Integer.toString(id), date, time, reason, 1);
                                            }
                                        }
                                    });
                        }
                    }
                });
                reasonDialog.show();
            }
        }).execute();
    }

    /**
     * Asks for confirmation and, on OK, deletes the record with id. callback is invoked without a
     * null check, so it and id must be non-null. Cancel only closes the dialog.
     */
    public void confirmDelete(final Integer id, final ResultCallback<Void> callback) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_info)
                .setTitle(application.getString(R.string.diagTitleAreYouSure))
                .setMessage(application.getString(R.string.selectedWillBeDeleted))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is passed in its string form. The DateRange the task returns goes
                        // to the listener before callback runs.
                        new DeleteRecordTask(application, new ResultCallback<DateRange>() {
                            @Override
                            public void onResult(DateRange range) {
                                notifyListener(range);
                                // callback gets null as its only result, marking that the work is
                                // done.
                                callback.onResult(null);
                            }
                        }).execute(id.toString());
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Same confirmation flow as confirmDelete, but on OK it runs ApplyDateTask with the date
     * selected in Prefs, read at the moment OK is pressed.
     */
    public void confirmDeleteAll(final ResultCallback<Void> callback) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_info)
                .setTitle(application.getString(R.string.diagTitleAreYouSure))
                .setMessage(application.getString(R.string.allInPageWillBeDeleted))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ApplyDateTask(application, new ResultCallback<DateRange>() {
                            @Override
                            public void onResult(DateRange range) {
                                notifyListener(range);
                                callback.onResult(null);
                            }
                        }).execute(Prefs.getSelectedDate(application));
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows a date picker and then a 24-hour time picker, both starting at the given values;
     * pickedMonth is zero-based, as in Calendar. callback runs at most once, and only if neither
     * the date nor the combined date and time is after now.
     */
    public static void showDateTimePicker(final int pickedYear, final int pickedMonth, final int pickedDay,
                                          final int hour, final int minute, final Activity activity,
                                          final DateTimeCallback callback) {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            // only the first callback is handled
            boolean dateDone = false;

            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // The flag turns any repeated onDateSet on this listener into a no-op, so a second
                // time picker cannot open.
                if (!dateDone) {
                    // This is midnight of the picked day, so today always passes the next check
                    // and only a later day fails. For example, with now on day 10, picking day 10
                    // passes and day 11 shows the error.
                    final GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                    if (isNotFuture(calendar, activity)) {
                        // Opens only for a date that passed. A future date ends the flow after the
                        // error dialog, and the user must start again.
                        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                            // only the first callback is handled
                            boolean timeDone = false;

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                if (!timeDone) {
                                    // Combines the picked day with the picked hour and minute and
                                    // zero seconds. Picking today at a later hour than now fails
                                    // here, even though the date check passed.
                                    GregorianCalendar timeCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
                                    if (isNotFuture(timeCalendar, activity)) {
                                        // The date string comes from the midnight calendar and the
                                        // time string from the full one, so seconds are always 00.
                                        // Months are written one-based, so monthOfYear 2 becomes
                                        // 03.
                                        callback.onDateTimePicked(DateFormat.format("yyyy-MM-dd", calendar).toString(),
                                                DateFormat.format("kk:mm:ss", timeCalendar).toString());
                                    }
                                    // Set even when the check failed, so a repeated callback does
                                    // not retry a rejected time.
                                    timeDone = true;
                                }
                            }
                        }, hour, minute, true).show();
                    }
                    // Set after a rejected date as well.
                    dateDone = true;
                }
            }
        }, pickedYear, pickedMonth, pickedDay).show();
    }

    /**
     * Returns false and shows an error dialog when calendar is later than the moment of the call;
     * a value equal to now counts as not future.
     */
    private static boolean isNotFuture(Calendar calendar, Activity activity) {
        // A new GregorianCalendar holds the current time in the default time zone.
        if (calendar.after(new GregorianCalendar())) {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(activity.getString(R.string.error))
                    .setMessage(activity.getString(R.string.furtherDateNotAllow))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return false;
        }
        return true;
    }

}
