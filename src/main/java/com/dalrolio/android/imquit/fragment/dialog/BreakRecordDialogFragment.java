/*
 * Shows a dialog with a record string and a share button that composes an email containing it. The
 * caller passes the text to setNewRecord before the view is built. onSaveInstanceState stores it
 * under "newRecord", and onViewReady reads it back when a saved state exists, so the text survives
 * the fragment being recreated.
 */
package com.dalrolio.android.imquit.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolio.android.common.container.ResultDialogFragment;
import com.dalrolio.android.common.net.EmailIntents;
import com.dalrolio.android.imquit.R;

/**
 * This dialog fragment implements the application's "break record" window, which shows the new record.
 */
public class BreakRecordDialogFragment extends ResultDialogFragment<Void> {

    private String newRecord;

    public BreakRecordDialogFragment() {
        super(R.layout.fragment_dialog_breakrecord, R.id.btnBreakRecordClose, false, "BreakRecordDialogFragment");
    }

    public void setNewRecord(String breakRecord) {
        this.newRecord = breakRecord;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState, View view) {
        super.onViewReady(savedInstanceState, view);
        // The restore must come before bindRecord, so the label shows the saved value and not the
        // unset field of a freshly constructed fragment.
        if (savedInstanceState != null) {
            newRecord = savedInstanceState.getString("newRecord");
        }

        bindRecord((ViewGroup) view);
        view.findViewById(R.id.btnBreakRecordShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is the localized message, a space, the record and "!", so a record of
                // "12 days" makes the body end with " 12 days!".
                EmailIntents.composeEmail(
                        getActivity(),
                        getString(R.string.shareBreakRecordSubject),
                        getString(R.string.shareBreakRecordMessage) + " " + newRecord + "!",
                        getString(R.string.shareBreakRecordWindowTitle)
                );
            }
        });
    }

    private void bindRecord(ViewGroup view) {
        TextView newRecordView = (TextView) view.findViewById(R.id.txtBreakRecordNewRecord);
        newRecordView.setText(newRecord);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("newRecord", newRecord);
        super.onSaveInstanceState(outState);
    }
}
