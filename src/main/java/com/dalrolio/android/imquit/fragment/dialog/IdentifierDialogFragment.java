/*
 * Lets the user view, replace, restore and share an account identifier kept in Prefs. onViewReady
 * looks up the application and an IdentifierManager, shows the stored identifier, and wires three
 * buttons: share, sync (restore data under an identifier the user types) and new identifier. The
 * sync and new-identifier actions each ask for confirmation first. A changed identifier goes
 * through setIdentifierText, which updates the label, re-checks whether sharing is allowed and
 * reports the identifier as this dialog's String result.
 */
package com.dalrolio.android.imquit.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrolio.android.common.container.ResultDialogFragment;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.net.EmailIntents;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.GuestUploads;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.sync.IdentifierManager;

import java.util.Locale;

/**
 * This dialog fragment implements the application's "Identifier" setting.  It handles displaying the identifier, changing it, re-syncing the local data with
 * the remote data (using the existing identifier), and sharing it.
 */
public class IdentifierDialogFragment extends ResultDialogFragment<String> {

    /**
     * Set in onViewReady; the initial label lookup and updateShareButton both read it, so neither
     * may run before it is assigned.
     */
    private StorageApplication application;
    /**
     * A new manager is created from the host activity on every onViewReady.
     */
    private IdentifierManager identifierManager;

    // controls
    private TextView identifierView;
    /**
     * Assigned in onViewReady before setupShareButton and updateShareButton, which both
     * dereference it.
     */
    private Button shareButton;

    public IdentifierDialogFragment() {
        // Passes 0 where the other dialogs pass a close-button id.
        super(R.string.prefTitleIdentifier, R.layout.fragment_dialog_identifier, 0, true, "IdentifierDialogFragment");
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState, View view) {
        super.onViewReady(savedInstanceState, view);

        application = (StorageApplication) getActivity().getApplication();
        identifierManager = new IdentifierManager(getActivity());

        identifierView = (TextView) view.findViewById(R.id.txtIdentifierIdentifier);
        // The label starts from the stored identifier; savedInstanceState is not consulted for it.
        identifierView.setText(Prefs.getAccountUserIdentifier(application));

        shareButton = (Button) view.findViewById(R.id.btnIdentifierShare);
        setupShareButton();
        setupSyncButton(view);
        setupNewIdentifierButton(view);
        // Runs after the field and listener are set up, so the share button is disabled from the
        // start when no identifier is stored yet.
        updateShareButton();
    }

    private void setupNewIdentifierButton(View view) {
        view.findViewById(R.id.btnIdentifierNewIdentifier).setOnClickListener(new View.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(final View v) {
                                                                                      // regenerateIdentifier can only be reached through
                                                                                      // OK on this confirmation; cancel has no listener
                                                                                      // and simply closes the alert.
                                                                                      new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_info).setTitle(R.string.diagTitleAreYouSure).
                                                                                              setMessage(R.string.diagContentNewIdentifier).
                                                                                              setNegativeButton(android.R.string.cancel, null).
                                                                                              setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                                  @Override
                                                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                                                      // The manager receives this fragment itself, not
                                                                                                      // only the activity.
                                                                                                      identifierManager.regenerateIdentifier(IdentifierDialogFragment.this);
                                                                                                  }
                                                                                              }).
                                                                                              show();
                                                                                  }
                                                                              }
        );
    }

    private void setupSyncButton(View view) {
        view.findViewById(R.id.btnIdentifierSync).setOnClickListener(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(final View v) {
                                                                             // Two steps: a confirmation alert, then, on OK, a
                                                                             // text-input dialog for the identifier to restore.
                                                                             new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_info).setTitle(R.string.diagTitleAreYouSure).
                                                                                     setMessage(R.string.diagContentLoginWithExistIdentifier).
                                                                                     setNegativeButton(android.R.string.cancel, null).
                                                                                     setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                         @Override
                                                                                         public void onClick(DialogInterface dialog, int which) {
                                                                                             // Opens the input dialog on the host activity; the
                                                                                             // entered text arrives in onResult below.
                                                                                             DialogUtils.showTextInput(getActivity(), true, 5, getString(R.string.diagTitleInputIdentifier), null,
                                                                                                     new DialogUtils.ValueCallback<String>() {
                                                                                                         @Override
                                                                                                         public void onResult(final String value) {
                                                                                                             // The input is upper-cased before use, so "ab3x"
                                                                                                             // becomes "AB3X" for both the restore and the label,
                                                                                                             // whatever the device's language.
                                                                                                             final String identifier = value.toUpperCase(Locale.ROOT);
                                                                                                             // The same upper-cased value goes to restoreData and
                                                                                                             // then to setIdentifierText, which also delivers it
                                                                                                             // as the dialog's result.
                                                                                                             identifierManager.restoreData(identifier);
                                                                                                             setIdentifierText(identifier);
                                                                                                         }
                                                                                                     }
                                                                                             );
                                                                                         }
                                                                                     }).
                                                                                     show();
                                                                         }
                                                                     }
        );
    }

    private void setupShareButton() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the identifier from the label at click time, so a value just set by
                // setIdentifierText is what gets shared. It is appended as the last query value of
                // the address formatted into the localized message; for example, a label of "AB3X"
                // makes the address end in "userIdentifier=AB3X".
                String shareText = getString(R.string.shareIdentifierMessage, "https://www.dashboard.example:9648/app/dashboard/view?userIdentifier=" + identifierView.getText().toString());
                EmailIntents.composeEmail(
                        getActivity(),
                        getString(R.string.shareIdentifierSubject),
                        shareText,
                        getString(R.string.shareIdentifierWindowTitle)
                );
            }
        }
        );
    }

    public void updateShareButton() {
        // The enabled state depends only on GuestUploads.hasUserIdentifier for the application,
        // not on the label's text.
        shareButton.setEnabled(GuestUploads.hasUserIdentifier(application));
    }

    /**
     * Shows a changed identifier and reports it to the caller, which closes the dialog.
     */
    public void setIdentifierText(String identifier) {
        // The label and share state are updated before notifyResult, so the result goes out after
        // the visible state has changed.
        identifierView.setText(identifier);
        updateShareButton();
        notifyResult(identifier);
    }

    /**
     * Returns the label itself, so other code can read or change it without going through
     * setIdentifierText.
     */
    public TextView getIdentifierView() {
        return identifierView;
    }
}
