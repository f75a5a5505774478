/*
 * A navigation bar that pages through dated data one grouping unit at a time (day, month or year,
 * read from Prefs). It keeps a selected date in currentDate and persists it to Prefs on each move.
 * Each button click shifts or replaces currentDate and saves it. It then shows or hides the
 * previous/first and next/last buttons by testing the date against the DateRange bounds, redraws
 * the group label, and calls back the host activity. The host activity must implement
 * PageLifecycleListener, and it supplies the bounds through setDateRange.
 */
package com.dalrolio.android.imquit.view.pageSelector;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The user can navigate between pages using this control.
 */
public class PageSelector extends LinearLayout {

    private Button preButton, nextButton, firstButton, lastButton, groupByButton;
    /**
     * Bounds for navigation, built on the application context so that DateRange reads the same
     * grouping mode from Prefs as this view.
     */
    private DateRange range;

    private Activity activity;
    private StorageApplication application;

    /**
     * The selected page date, read and changed by every click handler and written to Prefs on each
     * navigation.
     */
    private Calendar currentDate;
    private SimpleDateFormat yearFormat, monthFormat, dayFormat;

    private PopupMenu popupMenu;

    /**
     * Chooses which PageLifecycleListener callback navigateTo fires.
     */
    private enum Direction {
        FIRST, LAST, PRE, NEXT;
    }

    public PageSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageSelector(Context context) {
        this(context, null);
    }

    public PageSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // In the layout editor every field below stays null, because the context there is not the
        // host activity.
        if (!isInEditMode()) {
            // The view must be created with the Activity itself as its context; any other context
            // fails this cast.
            activity = (Activity) context;

            // Checking here, at construction, means the later casts to PageLifecycleListener in
            // navigateTo and refreshPage cannot fail.
            if (!(activity instanceof PageLifecycleListener)) {
                throw new IllegalStateException("The host activity of PageSelector must implement IPageSelectorListener.");
            }
            application = (StorageApplication) activity.getApplication();

            range = new DateRange(application);

            yearFormat = new SimpleDateFormat("yyyy");
            monthFormat = new SimpleDateFormat("yyyy-MM");
            dayFormat = new SimpleDateFormat("yyyy-MM-d");

            // Order matters: updateGroupLabel writes to groupByButton and formats currentDate, so
            // the views must be found and the date loaded before it runs.
            initViews();

            loadCurrentDate();
            updateGroupLabel();

            bindListeners();

        }
    }

    /**
     * Inflates the view_page_selector layout and finds the buttons.
     */
    private void initViews() {

        setBackgroundColor(getResources().getColor(R.color.Grey_P200));

        // With attachToRoot true, the inflated layout's views become children of this
        // LinearLayout.
        View rootView = activity.getLayoutInflater().inflate(R.layout.view_page_selector, this, true);
        preButton = (Button) rootView.findViewById(R.id.btnViewPageSelectorPre);
        nextButton = (Button) rootView.findViewById(R.id.btnViewPageSelectorNext);
        firstButton = (Button) rootView.findViewById(R.id.btnViewPageSelectorFirst);
        lastButton = (Button) rootView.findViewById(R.id.btnViewPageSelectorLast);
        groupByButton = (Button) rootView.findViewById(R.id.btnViewPageSelectorGroupBy);
    }

    /**
     * Binds the click listeners.
     */
    private void bindListeners() {
        preButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back by one unit of the current grouping, with ALL falling to the default
                // and stepping a year. The date is changed before navigateTo saves it.
                switch (Prefs.getGroupBy(application)) {
                    case DAY:
                        currentDate.add(Calendar.DAY_OF_MONTH, -1);
                        break;
                    case MONTH:
                        currentDate.add(Calendar.MONTH, -1);
                        break;
                    default:
                        currentDate.add(Calendar.YEAR, -1);
                        break;
                }
                navigateTo(Direction.PRE);
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stepping as the previous button, forward by one unit.
                switch (Prefs.getGroupBy(application)) {
                    case DAY:
                        currentDate.add(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case MONTH:
                        currentDate.add(Calendar.MONTH, 1);
                        break;
                    default:
                        currentDate.add(Calendar.YEAR, 1);
                        break;
                }
                navigateTo(Direction.NEXT);
            }
        });

        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A clone, because the previous and next buttons call add() on currentDate;
                // sharing the range's own Calendar would move the range bound along with it.
                currentDate = (Calendar) range.getStart().clone();
                navigateTo(Direction.FIRST);
            }
        });

        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate = (Calendar) range.getEnd().clone();
                navigateTo(Direction.LAST);
            }
        });

        groupByButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showGroupMenu();
            }
        });

    }

    public void showGroupMenu() {
        // The popup is built on first use and reused afterwards, so its listener is attached only
        // once.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(activity, groupByButton);
            popupMenu.inflate(R.menu.page_selector);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Each item saves the new mode first, so refreshPage re-checks the buttons
                    // under that mode before the host reloads; the label is then reformatted, and
                    // currentDate itself is left unchanged.
                    switch (menuItem.getItemId()) {
                        case R.id.miGroupByDay:
                            Prefs.setGroupBy(application, GroupingMode.DAY);
                            refreshPage();
                            updateGroupLabel();
                            return true;
                        case R.id.miGroupByMonth:
                            Prefs.setGroupBy(application, GroupingMode.MONTH);
                            refreshPage();
                            updateGroupLabel();
                            return true;
                        case R.id.miGroupByYear:
                            Prefs.setGroupBy(application, GroupingMode.YEAR);
                            refreshPage();
                            updateGroupLabel();
                            return true;
                        case R.id.miGroupByAll:
                            Prefs.setGroupBy(application, GroupingMode.ALL);
                            refreshPage();
                            updateGroupLabel();
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
        popupMenu.show();
    }

    /**
     * Unlike navigateTo, this neither moves nor saves the date; it re-evaluates the buttons and
     * asks the host to reload.
     */
    private void refreshPage() {
        updateButtons();
        ((PageLifecycleListener) activity).onPageRefresh();
    }

    private void updateGroupLabel() {
        // The label shows currentDate at the precision of the grouping; the day pattern leaves the
        // day of month unpadded, so single-digit days appear as one digit. ALL shows a fixed
        // string instead.
        switch (Prefs.getGroupBy(application)) {
            case DAY:
                groupByButton.setText(dayFormat.format(currentDate.getTime()));
                break;
            case MONTH:
                groupByButton.setText(monthFormat.format(currentDate.getTime()));
                break;
            case YEAR:
                groupByButton.setText(yearFormat.format(currentDate.getTime()));
                break;
            default:
                groupByButton.setText(application.getString(R.string.all));
                break;
        }
    }


    private void loadCurrentDate() {
        // With no saved date it falls back to now and saves that, so Prefs and this view agree
        // from the start.
        currentDate = Prefs.getSelectedDate(application);
        if (currentDate == null) {
            currentDate = Calendar.getInstance();
            Prefs.setSelectedDate(application, currentDate);
        }
    }

    /**
     * Selects the currentDate, then updates the buttons and notifies the listener.
     */
    private void navigateTo(Direction direction) {
        // Saving first means the stored date already matches currentDate when the listener
        // callback runs below.
        Prefs.setSelectedDate(application, currentDate);
        updateButtons();
        updateGroupLabel();
        PageLifecycleListener listener = (PageLifecycleListener) activity;
        switch (direction) {
            case FIRST:
                listener.onFirstPage();
                break;
            case PRE:
                listener.onPrevPage();
                break;
            case NEXT:
                listener.onNextPage();
                break;
            case LAST:
                listener.onLastPage();
                break;
            default:
                listener.onPageRefresh();
        }
    }

    private void updateButtons() {
        // Example under MONTH grouping: with a range running from mid-March of one year to the
        // next year, and currentDate early in that March, monthDiff against start is 0, so
        // previous/first are hidden. The year difference against end is 1, so next/last are shown.
        // Under ALL, both tests return true and all four buttons are hidden.
        Calendar currentDateTmp = (Calendar) currentDate.clone();
        if (range.isAtStart(currentDateTmp)) {
            hidePrevButtons();
        } else {
            showPrevButtons();
        }
        if (range.isAtEnd(currentDateTmp)) {
            hideNextButtons();
        } else {
            showNextButtons();
        }
    }

    private void hideNextButtons() {
        // INVISIBLE rather than GONE keeps the space, so the remaining buttons and the label do
        // not shift position.
        nextButton.setVisibility(INVISIBLE);
        lastButton.setVisibility(INVISIBLE);
    }

    private void showNextButtons() {
        nextButton.setVisibility(VISIBLE);
        lastButton.setVisibility(VISIBLE);
    }

    private void hidePrevButtons() {
        preButton.setVisibility(INVISIBLE);
        firstButton.setVisibility(INVISIBLE);
    }

    private void showPrevButtons() {
        preButton.setVisibility(VISIBLE);
        firstButton.setVisibility(VISIBLE);
    }

    /**
     * Sets acceptable range of date.
     * @param start
     *            The start date
     * @param end
     *            The end date
     */

    public void setDateRange(Calendar start, Calendar end) {
       // A missing bound collapses both bounds to the current moment; for example, under DAY
       // grouping with today selected, both button pairs are then hidden.
       if (start == null || end == null) {
           range.setRange(new GregorianCalendar(), new GregorianCalendar());
       }
       else {
           // Cloned so that later changes the caller makes to its own Calendars do not move these
           // bounds.
           range.setRange((Calendar) start.clone(), (Calendar) end.clone());
       }
        updateButtons();
    }

    /**
     * Applies one color to all five buttons, including the group label.
     */
    public void setTextColor(int color) {
        preButton.setTextColor(color);
        nextButton.setTextColor(color);
        firstButton.setTextColor(color);
        lastButton.setTextColor(color);
        groupByButton.setTextColor(color);
    }

}
