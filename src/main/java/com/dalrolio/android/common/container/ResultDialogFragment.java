/*
 * Dialog fragment base that inflates a given layout, optionally sets a title and wires a confirm
 * button, then lets subclasses finish the view in onViewReady. A subclass passes its outcome to
 * notifyResult, which hands it to the ResultCallback given to show and closes the dialog. The
 * confirm button instead closes the dialog and tells only the DismissListener. Neither show method
 * does anything once the manager's state is saved.
 */
package com.dalrolio.android.common.container;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class ResultDialogFragment<Result> extends DialogFragment {
    
    public interface DismissListener {        
        void onDismiss();
    }

    private final int layoutRes;
    private final int confirmButtonId;
    private final String tag;
    private final int titleRes;
    private final boolean fullWidth;
    private ResultCallback<Result> resultCallback;
    private DismissListener dismissListener;

    public ResultDialogFragment(
            int titleRes,
            int layoutRes,
            int confirmButtonId,
            boolean fullWidth,
            String tag) {

        this.titleRes = titleRes;
        this.layoutRes = layoutRes;
        this.confirmButtonId = confirmButtonId;
        this.fullWidth = fullWidth;
        this.tag = tag;
    }

    public ResultDialogFragment(
            int layoutRes,
            int confirmButtonId,
            boolean fullWidth,
            String tag) {

        // A zero title resource means no title, matching the check in onCreateView.
        this(0, layoutRes, confirmButtonId, fullWidth, tag);

        // no-title style
        setStyle(STYLE_NO_TITLE, 0);
    }
    
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    protected void onViewReady(Bundle savedInstanceState, View view) {
        // callback for when the view is ready
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        getDialog().setCanceledOnTouchOutside(true);

        if (titleRes != 0) {
            // we have a title
            getDialog().setTitle(getString(titleRes));
        }

        View view = inflater.inflate(layoutRes, container, false);

        // Zero means the layout has no confirm button. Any other id must exist in the inflated
        // layout, because the result of findViewById is used directly.
        if (confirmButtonId != 0) {
            // we have a confirm button
            view.findViewById(confirmButtonId).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // call dismiss
                            getDialog().dismiss();
                            
                            // call the listener
                            if(dismissListener != null) {
                                dismissListener.onDismiss();
                            }
                        }
                    });
        }

        // Runs after the confirm listener is set, so subclasses see the finished view before it is
        // returned.
        onViewReady(savedInstanceState, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Widening is done in onStart, after super.onStart has shown the dialog and its window
        // exists. getDialog is null when the fragment is not shown as a dialog.
        if (fullWidth) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, 
                        WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Returns false and shows nothing when the manager has saved its state, because committing the
     * show transaction at that point would throw IllegalStateException.
     */
    public boolean show(FragmentManager fragmentManager) {
        boolean added = false;

        // cannot add fragment with state loss
        if (!fragmentManager.isStateSaved()) {

            // show the fragment
            show(fragmentManager, tag);

            added = true;

        }

        return added;
    }

    public boolean show(FragmentManager fragmentManager,
            ResultCallback<Result> callback) {

        boolean added = false;

        // cannot add fragment with state loss
        if (!fragmentManager.isStateSaved()) {

            // The callback is stored only when the dialog is actually shown.
            this.resultCallback = callback;

            // show the fragment
            show(fragmentManager, tag);

            added = true;

        }

        return added;
    }

    protected void notifyResult(Result result) {
        // send the callback
        if (resultCallback != null) {
            // The result code is always RESULT_OK. With no callback the result is dropped, but the
            // dialog still closes.
            resultCallback.onResult(Activity.RESULT_OK, result);
        }

        // dismiss the fragment
        dismiss();
    }

}
