package com.dalrolio.android.common.dialog.listener;

/**
 * Called by GuardedChoiceDialog.
 *
 * Only interested in the position of the confirmed item.
 */
public interface ItemConfirmListener extends ItemListener {
    /**
     * Receives the row position after the user confirms in the confirmation dialog. It is never a
     * position from fixedPositions.
     */
    void onConfirm(int position);
}
