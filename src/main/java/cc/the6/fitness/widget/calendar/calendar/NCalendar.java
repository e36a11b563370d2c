/*
 * The constructor builds the week-name row and 42 day cells. Each cell's click parses the cell's
 * tag back into a date and calls select. Every change of the selected day goes through select,
 * which stores it, refills all cells in showMonth and notifies the listener; setPoint refills
 * without notifying. onInterceptTouchEvent takes over a drag that is mostly sideways, and
 * onTouchEvent turns a long enough sideways release into a month step. The month shown always
 * comes from mSelectDate, so showing a month always selects a day in it.
 */
package cc.the6.fitness.widget.calendar.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.widget.calendar.listener.OnCalendarChangedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Month calendar: a row of week day names (Sunday first) and six rows of day cells. The selected
 * day has a red background; days set by setPoint show a "•" under the number; days of the
 * neighbouring months are grey. A tap on a day selects it, and a horizontal swipe shows the
 * previous or next month with the same day of month selected. Each cell's tag is its date as
 * "yyyy-MM-dd". Views added from the layout go below the grid.
 */
public class NCalendar extends LinearLayout {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String POINT = "•";

    /**
     * Six rows of seven, index row * 7 + col, covering 42 consecutive days: enough for 31 days
     * plus up to 6 leading ones.
     */
    private TextView[] vDays = new TextView[42];
    /**
     * Starts as today, so a new calendar shows the current month.
     */
    private LocalDate mSelectDate = new LocalDate();
    /**
     * Marked days as "yyyy-MM-dd" strings, the same form as the cell tags, so showMonth can look
     * up each cell directly.
     */
    private Set<String> mPointSet = new HashSet<String>();
    private OnCalendarChangedListener mListener;

    private float mDownX;
    private float mDownY;
    /**
     * System touch slop in px; a release must pass three times this to change the month.
     */
    private int mTouchSlop;

    public NCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 0; i < WEEK_NAMES.length; i++) {
            TextView tv = newCell(context);
            tv.setText(WEEK_NAMES[i]);
            tv.setTextColor(getResources().getColor(R.color.gray1));
            // Width 0 with weight 1 gives the seven columns equal shares of the row.
            weekRow.addView(tv, new LayoutParams(0, dip(32), 1f));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 6; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView tv = newCell(context);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocalDate date = parseDay((String) v.getTag());
                        if (date != null) {
                            select(date);
                        }
                    }
                });
                vDays[row * 7 + col] = tv;
                rowLayout.addView(tv, new LayoutParams(0, dip(46), 1f));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Cells have no text or tag until this first fill.
        showMonth();
    }

    /**
     * Selects the given day, e.g. "2024-07-05" or "2024-7-5", and reports it. A string that is not
     * a date is ignored.
     */
    public void setDate(String date) {
        LocalDate day = parseDay(date);
        if (day != null) {
            select(day);
        }
    }

    /**
     * Selects today and reports it.
     */
    public void toToday() {
        select(new LocalDate());
    }

    /**
     * Marks the given days (same formats as setDate), replacing the previous marks. Nothing is
     * reported.
     */
    public void setPoint(List<String> days) {
        // Strings that are not dates are dropped; each kept day is normalised, so "2024-7-5" and
        // "2024-07-05" mark the same cell.
        mPointSet.clear();
        if (days != null) {
            for (int i = 0; i < days.size(); i++) {
                LocalDate day = parseDay(days.get(i));
                if (day != null) {
                    mPointSet.add(day.toString("yyyy-MM-dd"));
                }
            }
        }
        showMonth();
    }

    /**
     * The listener is told the selected day at once, then on every change.
     */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        mListener = listener;
        // Reporting at once lets a new listener show the current day without waiting for a change.
        notifyChanged();
    }

    private void select(LocalDate date) {
        // There is no same-day check: selecting the selected day again still refills the grid and
        // notifies.
        mSelectDate = date;
        showMonth();
        notifyChanged();
    }

    private void notifyChanged() {
        if (mListener != null) {
            // Sent as the start of that day in the default time zone.
            mListener.onCalendarChanged(mSelectDate.toDateTimeAtStartOfDay());
        }
    }

    /**
     * Fills the grid with the month of the selected day.
     */
    private void showMonth() {
        // e.g. a 1st on a Wednesday (Joda 3) moves the grid's start back 3 days, to the Sunday
        // before.
        LocalDate first = mSelectDate.withDayOfMonth(1);
        // The grid starts on the Sunday on or before the 1st. Joda counts Monday 1 to Sunday 7,
        // so a month starting on Sunday has no leading days.
        LocalDate firstShown = first.minusDays(first.getDayOfWeek() % 7);
        LocalDate today = new LocalDate();
        for (int i = 0; i < vDays.length; i++) {
            LocalDate day = firstShown.plusDays(i);
            // The tag lets the click handler recover the date and matches the form kept in
            // mPointSet.
            String key = day.toString("yyyy-MM-dd");
            TextView tv = vDays[i];
            tv.setTag(key);
            boolean point = mPointSet.contains(key);
            // The dot goes on a second line under the day number.
            tv.setText(point ? day.getDayOfMonth() + "\n" + POINT : String.valueOf(day.getDayOfMonth()));
            int color;
            // The selected day is always inside the month shown, since that month comes from it.
            if (day.equals(mSelectDate)) {
                color = R.color.white;
                tv.setBackgroundColor(getResources().getColor(R.color.main_red));
            } else {
                tv.setBackgroundColor(Color.TRANSPARENT);
                // Grey for the leading and trailing days of the neighbouring months; today is red
                // only inside the month shown.
                if (day.getMonthOfYear() != first.getMonthOfYear()) {
                    color = R.color.gray4;
                } else if (day.equals(today)) {
                    color = R.color.main_red;
                } else {
                    color = R.color.black0;
                }
            }
            tv.setTextColor(getResources().getColor(color));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Also recorded here because a drag starting on a day cell delivers ACTION_DOWN
                // only to this method, not to onTouchEvent.
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly horizontal move is a month swipe; taps stay with the day cells.
                float dx = Math.abs(ev.getX() - mDownX);
                // Once this returns true the cell gets ACTION_CANCEL, and the rest of the gesture,
                // including ACTION_UP, comes to onTouchEvent.
                return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Returning true on ACTION_DOWN keeps the rest of a gesture that starts outside
                // the cells coming here.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // e.g. with a slop of 16 px, a release 60 px left of the down point and 10 px
                // lower moves on a month; 40 px does not, being under 48.
                if (Math.abs(dx) > mTouchSlop * 3 && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    // Swiping left shows the next month; plusMonths keeps the day inside it,
                    // so 31 January becomes 28 or 29 February.
                    select(mSelectDate.plusMonths(dx < 0 ? 1 : -1));
                }
                return true;
        }
        // Every event reaching this method is consumed, so none passes up to the parent's
        // onTouchEvent.
        return true;
    }

    /**
     * Reads year, month and day from the first three numbers of the string ("2024-07-05",
     * "2024-7-5", "2024/07/05 08:00"). Null if it is no date.
     */
    private static LocalDate parseDay(String text) {
        if (text == null) {
            return null;
        }
        // Any run of non-digits splits the numbers, so a trailing time is ignored; a leading
        // non-digit leaves an empty first part, which fails to parse and gives null.
        String[] parts = text.trim().split("[^0-9]+");
        try {
            if (parts.length >= 3) {
                // LocalDate throws on out-of-range fields, such as month 13 or day 30 of February.
                return new LocalDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            }
        } catch (RuntimeException e) {
            // An out-of-range field or a number too long for an int: not a date.
        }
        return null;
    }

    private TextView newCell(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tv;
    }

    private int dip(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
