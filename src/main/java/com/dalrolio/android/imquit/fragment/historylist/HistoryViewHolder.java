/*
 * Holds the views of one history row, found once in the constructor, so that HistoryAdapter can
 * bind each field without a lookup on every bind. The getters return those same views for the life
 * of the holder. The edit and delete buttons are plain Views, so any clickable widget in the
 * layout will do. The crown view is only shown or hidden.
 */
package com.dalrolio.android.imquit.fragment.historylist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.android.imquit.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {

    private final View editButton;
    private final TextView timeView;
    private final TextView detailView;
    private final TextView reasonView;
    private final View deleteButton;
    private final View crownView;
    private final TextView dayOfMonthView;
    private final TextView monthView;
    private final TextView amountView;

    /**
     * Each id must be in the row layout. The casts mean that every field typed as TextView has to
     * be a TextView or a subclass of it, or the cast fails.
     */
    public HistoryViewHolder(View view) {
        super(view);
        this.crownView = view.findViewById(R.id.imgRowHistoryCrown);
        this.monthView = (TextView) view.findViewById(R.id.txtRowHistoryMonth);
        this.timeView = (TextView) view.findViewById(R.id.txtRowHistoryTime);
        this.dayOfMonthView = (TextView) view.findViewById(R.id.txtRowHistoryDayOfMonth);
        this.reasonView = (TextView) view.findViewById(R.id.txtRowHistoryReason);
        this.amountView = (TextView) view.findViewById(R.id.txtRowHistoryAmount);
        this.detailView = (TextView) view.findViewById(R.id.txtRowHistoryDetail);
        this.editButton = view.findViewById(R.id.btnRowHistoryEdit);
        this.deleteButton = view.findViewById(R.id.btnRowHistoryDelete);
    }

    public View getCrownView() {
        return this.crownView;
    }

    public TextView getMonthView() {
        return this.monthView;
    }

    public TextView getTimeView() {
        return this.timeView;
    }

    public TextView getDayOfMonthView() {
        return this.dayOfMonthView;
    }

    public TextView getReasonView() {
        return this.reasonView;
    }

    public TextView getAmountView() {
        return this.amountView;
    }

    public TextView getDetailView() {
        return this.detailView;
    }

    public View getEditButton() {
        return this.editButton;
    }

    public View getDeleteButton() {
        return this.deleteButton;
    }
}
