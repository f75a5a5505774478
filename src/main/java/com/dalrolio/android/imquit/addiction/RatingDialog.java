/*
 * Runs a three-step rating prompt: a "helpful?" question leads either to a rate-the-app dialog or
 * to a feedback dialog. dialogState records which dialog is pending (0 none, 1 helpful, 2 rate, 3
 * feedback). A host can read it through getDialogState, pass it back to the constructor, and call
 * showPendingDialog to reopen the same dialog. Every answer in the rate and feedback dialogs
 * except "maybe later" sets askForRate to false. All three dialogs are built up front in the
 * constructor.
 */
package com.dalrolio.android.imquit.addiction;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.net.EmailIntents;
import com.dalrolio.android.imquit.R;

public class RatingDialog {

    /**
     * 0 means nothing is pending. Any value outside 1 to 3 makes showPendingDialog do nothing.
     */
    private int dialogState = 0;
    private AlertDialog helpfulDialog;
    private AlertDialog rateDialog;
    private AlertDialog feedbackDialog;

    public RatingDialog(final Activity activity, int state) {
        dialogState = state;
        helpfulDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.isThisAppHelpful)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener uses rateDialog before the assignment below. This works
                        // because the listener runs only on a click, after the constructor has
                        // finished.
                        rateDialog.show();
                        // Moving to state 2 makes a later showPendingDialog reopen the rate dialog
                        // instead of the helpful one.
                        dialogState = 2;

                        Answers.getInstance().logRating(new RatingEvent().putContentName("Helpful"));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        feedbackDialog.show();
                        dialogState = 3;

                        Answers.getInstance().logRating(new RatingEvent().putContentName("Not helpful"));
                    }
                })
                .create();

        rateDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.wouldYouRate)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EmailIntents.openRatePage(activity);
                        // After the rate page opens, the app stops asking for a rating.
                        Prefs.setAskForRate(activity, false);
                        dialogState = 0;
                    }
                })
                .setNeutralButton(R.string.maybeLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // "Maybe later" clears the pending state but leaves askForRate unchanged,
                        // so the prompt can be offered again.
                        dialogState = 0;
                    }
                })
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Prefs.setAskForRate(activity, false);
                        dialogState = 0;
                    }
                })
                .create();

        feedbackDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.wouldYouFeedback)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Passing true selects the "Feedback!" subject prefix.
                        sendFeedbackEmail(activity, true);
                        Prefs.setAskForRate(activity, false);
                        dialogState = 0;
                    }
                })
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Prefs.setAskForRate(activity, false);
                        dialogState = 0;
                    }
                })
                .create();
    }

    public void showPendingDialog() {
        switch (dialogState) {
            case 1:
                helpfulDialog.show();
                break;
            case 2:
                rateDialog.show();
                break;
            case 3:
                feedbackDialog.show();
                break;
        }
    }

    /**
     * The subject is the prefix, then the app version name, then the user identifier in
     * parentheses. For example, success false, version "2.1" and an empty identifier give
     * "Feedback: IMQuit2.1 ()".
     */
    public static void sendFeedbackEmail(Activity activity, boolean success) {
        EmailIntents.sendEmail(
                activity,
                "feedback@mail.example",
                (success ? "Feedback!: IMQuit" : "Feedback: IMQuit") + AppInfo.getVersionName(activity) + " (" + Prefs.getAccountUserIdentifier(activity) + ")",
                activity.getString(R.string.feedBackBody),
                "Feedback");
    }

    public void showHelpfulPrompt() {
        // The state is set before showing, so showPendingDialog can reopen this prompt after
        // dismissDialog closes it.
        dialogState = 1;
        helpfulDialog.show();
    }

    public void dismissDialog() {
        // Dismisses at most one dialog, the first one found showing. dialogState is left as it is,
        // so showPendingDialog can show that dialog again.
        if (helpfulDialog.isShowing()) {
            helpfulDialog.dismiss();
        } else if (rateDialog.isShowing()) {
            rateDialog.dismiss();
        } else if (feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
        }
    }

    public int getDialogState() {
        return dialogState;
    }
}
