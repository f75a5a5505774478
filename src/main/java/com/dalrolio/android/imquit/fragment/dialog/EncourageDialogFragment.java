/*
 * Shows a dialog whose only content is a text set through setEncourageText. The value is saved
 * under "encourageText" in onSaveInstanceState and read back in onViewReady when a saved state
 * exists, before bindText puts it in the label, so it survives the fragment being recreated.
 */
package com.dalrolio.android.imquit.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolio.android.common.container.ResultDialogFragment;
import com.dalrolio.android.imquit.R;

/**
 * This dialog fragment implements the application's "encourage" window.
 */
public class EncourageDialogFragment extends ResultDialogFragment<Void> {

    private String encourageText;

    public EncourageDialogFragment() {
        super(R.layout.fragment_dialog_encourage, R.id.btnEncourageClose, false, "EncourageDialogFragment");
    }

    /**
     * Must be called before the view is built, because only onViewReady copies the field into the
     * label; a later call changes just the field.
     */
    public void setEncourageText(String encourageText) {
        this.encourageText = encourageText;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState, View view) {
        super.onViewReady(savedInstanceState, view);
        if (savedInstanceState != null) {
            encourageText = savedInstanceState.getString("encourageText");
        }

        bindText((ViewGroup) view);
    }

    private void bindText(ViewGroup view) {
        TextView newEncourageText = (TextView) view.findViewById(R.id.txtEncourageText);
        newEncourageText.setText(encourageText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("encourageText", encourageText);
        super.onSaveInstanceState(outState);
    }
}
