/*
 * Builds a year/month/day picker from three wheels and shows it at once in a WheelDialog when
 * created with a title and a "yyyy-MM-dd" string. initData fills the year and month lists, finds
 * the starting indices and builds the day list. displayView binds each wheel to mYearIndex,
 * mMonthIndex or mDayIndex. Turning the year or month wheel calls getMonthDay, which refills
 * mDayDatas for that month, caps the day index and rebinds the day wheel. The dialog's OK button
 * turns the three indices back into a date string and passes it, with the chosen items, to the
 * registered listener.
 */
package cc.the6.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.widget.wheel.AbstractWheelTextAdapter;
import cc.the6.fitness.widget.wheel.OnWheelChangedListener;
import cc.the6.fitness.widget.wheel.WheelDialog;
import cc.the6.fitness.widget.wheel.WheelView;

import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatePicker extends RelativeLayout {

    /**
     * Kept as a field because getMonthDay rebinds it whenever the month length changes. It must be
     * assigned before initData runs.
     */
    private WheelView vDayWheel ;
    /**
     * Positions into mYearDatas, mMonthDatas and mDayDatas. They start at 0, are set by initData,
     * and then follow the wheels through the change listeners.
     */
    private int mYearIndex = 0;
    private int mMonthIndex = 0;
    private int mDayIndex = 0;
    private String mTitle = null;
    private onPickerClickBtnListener mListener;
    /**
     * Filled once in initData with 199 entries. Keys "99" down to "1" hold the 99 past years, and
     * keys "100" to "199" hold the current year and the 99 after it. Each value is the four-digit
     * year as text.
     */
    private List<BaseInfo<String>> mYearDatas = new ArrayList<BaseInfo<String>>();
    private List<BaseInfo<String>> mMonthDatas = new ArrayList<BaseInfo<String>>();
    /**
     * Refilled by getMonthDay with one entry per day of the selected month. The key is the
     * zero-based index and the value is the day number.
     */
    private List<BaseInfo<String>> mDayDatas = new ArrayList<BaseInfo<String>>();
    private Context mContext;
    private WheelDialog mDialog;
    /**
     * Starting date used when the caller passes an empty date string.
     */
    private String DEFAULT_DATE = "1990-07-15";

    /**
     * Neither XML constructor builds wheels or a dialog. Only the three-argument constructor sets
     * up the picker.
     */
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * The order matters here. mContext and vDayWheel are assigned before initData because initData
     * ends in getMonthDay, which rebinds the day wheel with a new DayAdapter built from mContext.
     * The picker view is inflated from the application context, while the dialog uses the given
     * context.
     */
    public DatePicker(Context context, String title, String curData) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(ECPApplication.getContext()).inflate(R.layout.view_date_picker, null);
        WheelView yearWheel = (WheelView) view.findViewById(R.id.year_wheel);
        WheelView monthWheel = (WheelView) view.findViewById(R.id.month_wheel);
        vDayWheel = (WheelView) view.findViewById(R.id.day_wheel);
        mTitle = title;
        initData(curData);
        displayView(view, yearWheel, monthWheel, vDayWheel, context);
    }

    /**
     * The OK handler reads mListener only when clicked, so setting it after the constructor has
     * already shown the dialog still works.
     */
    public void setListener(onPickerClickBtnListener listener) {
        this.mListener = listener;
    }

    /**
     * Called on OK with the formatted date plus each wheel's index and item. Any exception it
     * throws is caught and printed by the OK handler.
     */
    public interface onPickerClickBtnListener {
        void onclick(String date ,int yearIndex ,BaseInfo<String> year ,int monthIndex ,BaseInfo<String> month , int dayindex ,BaseInfo<String> day) throws Exception;
    }

    /**
     * 数据初始化
     */
    private void initData(String curData) {
        // Date.getYear counts from 1900, hence the addition below. For example, a raw value of 90
        // gives 1990.
        Date date = new Date(System.currentTimeMillis());
        int year = date.getYear();
        year += 1900;
        // Past years come first. i=99 adds year-99 and i=1 adds year-1, so with current year Y,
        // year Y-k sits at index 99-k.
        for (int i = 99; i > 0; i--) {
            mYearDatas.add(new BaseInfo<String>(i + "", (year - i) + ""));
        }
        // Next come the current year at index 99 and the following 99 years, with year Y+k at
        // index 99+k.
        for (int i = 0; i < 100; i++) {
            mYearDatas.add(new BaseInfo<String>((i + 100) + "", (year + i) + ""));
        }
        // Twelve months, each with key i and value i+1, so month 7 sits at index 6.
        for (int i = 0; i < 12; i++) {
            mMonthDatas.add(new BaseInfo<String>(i + "", (i + 1) + ""));
        }

        // args[2] is read below, so a non-empty curData needs at least two dashes. For each part,
        // the current year, month or day is passed as the fallback argument of valueOfInt.
        curData  = StringUtil.isEmpty(curData)?DEFAULT_DATE:curData;
        String[] args = curData.split("-");
        int curYear = StringUtil.valueOfInt(args[0], year);
        int curMonth = StringUtil.valueOfInt(args[1], date.getMonth() + 1);
        int curDate = StringUtil.valueOfInt(args[2], date.getDate());
        // Linear search for the requested year. If the year lies outside Y-99 to Y+99, the index
        // stays 0, which is the oldest year.
        for (int i = 0; i < mYearDatas.size(); i++) {
            BaseInfo<String> yearInfo = mYearDatas.get(i);
            if (yearInfo == null) {
                continue;
            }
            int currentYear = StringUtil.valueOfInt(yearInfo.getInfo(), 0);
            if (currentYear == curYear) {
                mYearIndex = i;
                break;
            }

        }

        // Month m is found at index m-1. A month outside 1 to 12 leaves the index at 0.
        for (int i = 0; i < mMonthDatas.size(); i++) {
            BaseInfo<String> monthInfo = mMonthDatas.get(i);
            if (monthInfo == null) {
                continue;
            }
            int currentMonth = StringUtil.valueOfInt(monthInfo.getInfo(), 0);
            if (currentMonth == curMonth) {
                mMonthIndex = i;
                break;
            }

        }

        // Day 15 becomes index 14. getMonthDay then caps the index at the month's last day, so day
        // 31 in April becomes index 29.
        mDayIndex = curDate - 1;
        getMonthDay(curYear, curMonth);
    }

    /**
     * Configures the three wheels the same way (five visible rows, white background, no wrapping),
     * places each at its stored index, attaches listeners, and then shows the dialog. Both the
     * year and the month listeners recompute the day list, because the month length depends on
     * both: February has 29 days only in leap years.
     */
    public void displayView(final View view, final WheelView yearWheel, final WheelView monthWheel, final WheelView dayWheel, final Context context) {
        yearWheel.setVisibleItems(5);
        yearWheel.setWheelBackground(R.color.white);
        yearWheel.setWheelForeground(R.drawable.wheel_val_holo);
        yearWheel.setViewAdapter(new YearAdapter(context));
        yearWheel.setCyclic(false);
        yearWheel.setCurrentItem(mYearIndex);
        yearWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The month is still read from mMonthIndex, so a year change keeps the chosen
                // month and only the day count can change.
                mYearIndex = newValue;
                int curYear = StringUtil.valueOfInt(mYearDatas.get(mYearIndex).getInfo(), 0);
                int curMonth = StringUtil.valueOfInt(mMonthDatas.get(mMonthIndex).getInfo(),0);
                getMonthDay(curYear,curMonth);
            }
        });

        monthWheel.setVisibleItems(5);
        monthWheel.setWheelBackground(R.color.white);
        monthWheel.setWheelForeground(R.drawable.wheel_val_holo);
        monthWheel.setViewAdapter(new MonthAdapter(context));
        monthWheel.setCyclic(false);
        monthWheel.setCurrentItem(mMonthIndex);
        monthWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mMonthIndex = newValue;
                int curYear = StringUtil.valueOfInt(mYearDatas.get(mYearIndex).getInfo(), 0);
                int curMonth = StringUtil.valueOfInt(mMonthDatas.get(mMonthIndex).getInfo(), 0);
                getMonthDay(curYear, curMonth);
            }
        });

        dayWheel.setVisibleItems(5);
        dayWheel.setWheelBackground(R.color.white);
        dayWheel.setWheelForeground(R.drawable.wheel_val_holo);
        dayWheel.setViewAdapter(new DayAdapter(context));
        dayWheel.setCyclic(false);
        dayWheel.setCurrentItem(mDayIndex);
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The day wheel does not affect the day list, so only the index is recorded.
                mDayIndex = newValue;

            }
        });

        showDialog(context, view);
    }

    /**
     * 年份的适配器
     *
     */
    private class YearAdapter extends AbstractWheelTextAdapter {

        /**
         * Each row uses wheel_holo_layout with its text in the city_name view. The item count and
         * items come straight from mYearDatas on every call.
         */
        protected YearAdapter(Context context) {
            super(context, R.layout.wheel_holo_layout, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }


        @Override
        public int getItemsCount() {
            return mYearDatas.size();
        }


        @Override
        protected BaseInfo<String> getItemText(int index) {
            return mYearDatas.get(index);
        }
    }

    /**
     * Same setup as YearAdapter, but over the twelve month entries.
     */
    private class MonthAdapter extends AbstractWheelTextAdapter {

        protected MonthAdapter(Context context) {
            super(context, R.layout.wheel_holo_layout, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }


        @Override
        public int getItemsCount() {
            return mMonthDatas.size();
        }


        @Override
        protected BaseInfo<String> getItemText(int index) {
            return mMonthDatas.get(index);
        }
    }

    /**
     * Reports the size of mDayDatas at the time of each call. Since getMonthDay resizes that list,
     * updateDayDatas attaches a fresh DayAdapter so the wheel rebuilds its rows.
     */
    private class DayAdapter extends AbstractWheelTextAdapter {

        protected DayAdapter(Context context) {
            super(context, R.layout.wheel_holo_layout, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }


        @Override
        public int getItemsCount() {
            return mDayDatas.size();
        }


        @Override
        protected BaseInfo<String> getItemText(int index) {
            return mDayDatas.get(index);
        }
    }

    //update day list;
    private void updateDayDatas() {
        // Sets a new adapter so the wheel picks up the new month length, then reapplies the
        // possibly capped day index.
        vDayWheel.setViewAdapter(new DayAdapter(mContext));
        vDayWheel.setCurrentItem(mDayIndex);
    }

    /**
     * Closes the dialog if the three-argument constructor built it. Otherwise mDialog is null and
     * nothing happens.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * The OK handler only reports the date and does not close the dialog itself; dismiss() is
     * exposed for that.
     */
    private void showDialog(Context context, View view) {
        mDialog = new WheelDialog(context, mTitle, view, "完成", null);
        mDialog.setOkBtnClicklistener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Values are joined without zero padding, so 1990, 7 and 15 give "1990-7-15".
                    String date = mYearDatas.get(mYearIndex).getInfo()+"-"+mMonthDatas.get(mMonthIndex).getInfo()+"-"+mDayDatas.get(mDayIndex).getInfo();
                    try {
                        // Exceptions from the listener are printed and swallowed so the click
                        // handler never throws.
                        mListener.onclick(date ,mYearIndex,mYearDatas.get(mYearIndex),mMonthIndex,mMonthDatas.get(mMonthIndex),mDayIndex,mDayDatas.get(mDayIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        mDialog.show();
    }

    /**
     * Returns the number of days in the month. As side effects it refills mDayDatas, caps
     * mDayIndex and rebinds the day wheel. The month is 1-based; a value outside 1 to 12 leaves
     * day at 0 and empties the list.
     */
    private int getMonthDay(int year, int month) {
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                // Gregorian leap-year rule: 1996 and 2000 give 29 days, while 1900 gives 28.
                if (((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
        }
        if (mDayDatas == null) {
            mDayDatas = new ArrayList<BaseInfo<String>>();
        }
        mDayDatas.clear();
        for (int i = 0; i < day; i++) {
            mDayDatas.add(new BaseInfo<String>(i + "", (i + 1) + ""));
        }

        // Keeps the selection inside the new list. Moving from index 30 (day 31) to a 28-day
        // February sets the index to 27, which is day 28.
        if (mDayIndex >= day - 1) {
            mDayIndex = day - 1;
        }
        updateDayDatas();

        return day;
    }

}
