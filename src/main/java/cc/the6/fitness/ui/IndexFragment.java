/*
 * Shows a calendar plus the course list for the selected day, and marks the days of the shown
 * month that have courses. onCreateView wires the views and starts from today; each calendar
 * change comes back through onCalendarChanged, which stores the date in mCurDate and issues two
 * requests: getCourseList fills CourseAdapter for that day, and getCourseCount feeds setCourseTag,
 * which marks days on the calendar. mCurDate is shared by the add button, the date picker and both
 * requests, so it must be updated before they run. Tapping a course row opens its detail screen;
 * the add button opens the login screen when no user is stored.
 */
package cc.the6.fitness.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.widget.DatePicker;
import cc.the6.fitness.widget.calendar.calendar.NCalendar;
import cc.the6.fitness.widget.calendar.listener.OnCalendarChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment
        implements OnCalendarChangedListener
{
    /**
     * Day currently selected, set to now in onCreateView and replaced on each calendar change;
     * formatted as yyyy-MM-dd for the day request and the picker, and as yyyyMM for the month
     * count request.
     */
    private DateTime mCurDate = null;
    private RecyclerView vRecyclerView = null;
    private CourseAdapter mAdapter = null;
    private TextView vToToday = null;
    private TextView vMonth = null;
    private NCalendar vCalendar = null;
    /**
     * Rebuilt on every tap of the month label and kept in a field so the pick callback can dismiss
     * that same picker.
     */
    private DatePicker vDatePicker = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        // Must be set before the calendar and the click handlers below, which all read it.
        mCurDate = new DateTime();
        //添加按钮
        ImageView vAdd = (ImageView)view.findViewById(R.id.add);
        vAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(ConfigManager.getUser() == null)
                {
                    //未登录时
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                else
                {
                    //登录时
                    Intent intent = new Intent(getActivity(), TraineesListActivity.class);
                    // The selected day, not today, goes along as the DATE extra so the next screen
                    // works on the same date.
                    intent.putExtra("DATE", mCurDate);
                    startActivity(intent);
                }
            }
        });
        ImageView vAllMovement = (ImageView)view.findViewById(R.id.all_movement);
        vAllMovement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), MovementCategoryActivity.class);
                startActivity(intent);
            }
        });

        //日历控件
        vCalendar = (NCalendar)view.findViewById(R.id.ncalendarrrr);
        String date = mCurDate.toString("yyyy-MM-dd");
        // The calendar starts on the same day as mCurDate so the two begin in step.
        vCalendar.setDate(date);
        //课程展示
        vRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        //今天标签
        vToToday = (TextView)view.findViewById(R.id.to_today);
        //时间标签
        vMonth = (TextView)view.findViewById(R.id.tv_date);

        //Adapter
        vRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new CourseAdapter(getActivity());
        vRecyclerView.setAdapter(mAdapter);

        // Registered after setDate above; from here on calendar changes reach onCalendarChanged,
        // which reloads the list and the month marks.
        vCalendar.setOnCalendarChangedListener(this);
        //返回今天
        vToToday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This handler only asks the calendar to move; it touches neither mCurDate nor the
                // data itself.
                vCalendar.toToday();
            }
        });
        //选择日期
        vMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The picker opens on the currently selected day rather than on today.
                String curDate = mCurDate.toString("yyyy-MM-dd");
                vDatePicker = new DatePicker(getActivity(), "\u9009\u62e9\u65e5\u671f", curDate);
                vDatePicker.setListener(new DatePicker.onPickerClickBtnListener()
                {
                    @Override
                    public void onclick(String pickedDate, int yearIndex, BaseInfo<String> yearInfo, int monthIndex, BaseInfo<String> monthInfo, int dayIndex, BaseInfo<String> dayInfo)
                    {
                        // The label is built from the picked year and month with the same two
                        // fixed suffixes onCalendarChanged uses, so both paths give the label one
                        // shape.
                        String data = yearInfo.getInfo() + "\u5e74" + monthInfo.getInfo() + "\u6708";
                        // mCurDate is not assigned here; it only changes where onCalendarChanged
                        // runs.
                        vCalendar.setDate(pickedDate);
                        vDatePicker.dismiss();
                        vMonth.setText(data);
                    }
                });
            }
        });
        return view;
    }

    /**
     * Collects the day strings whose num is above zero and hands them to the calendar as marked
     * points. A null or empty list returns before setPoint, leaving earlier marks as they are;
     * entries that are null, lack num (optInt gives 0) or have num of 0 or less are skipped. For
     * example, three entries with num 2, 0 and 1 give a list of two days.
     */
    private void setCourseTag(List<JSONObject> courseCountList)
    {
        if(courseCountList == null || courseCountList.size() == 0)
        {
            return;
        }
        final List<String> pointList = new ArrayList<String>();
        for(int i = 0; i < courseCountList.size(); i++)
        {
            JSONObject info = courseCountList.get(i);
            if(info != null)
            {
                int num = info.optInt("num");
                if(num > 0)
                {
                    pointList.add(info.optString("day"));
                }
            }
        }

        // Posted to the calendar view's queue, so setPoint runs on the UI thread whichever thread
        // delivered the result.
        vCalendar.post(new Runnable()
        {
            @Override
            public void run()
            {
                vCalendar.setPoint(pointList);
            }
        });
    }

    @Override
    public void onCalendarChanged(DateTime dateTime)
    {
        vMonth.setText(dateTime.getYear() + "\u5e74" + dateTime.getMonthOfYear() + "\u6708");
        // Must be assigned before the two calls below, since both format mCurDate for their
        // requests.
        mCurDate = dateTime;
        //更新课程
        getCourseList();
        //得到这一个月每天的课程数量
        getCourseCount();
    }

    /**
     * Requests the courses of the day in mCurDate, sent as yyyy-MM-dd with a null second argument,
     * and replaces the adapter rows with the result list. The error callback does nothing, so the
     * rows from the previous day stay on screen.
     */
    private void getCourseList()
    {
        String time = mCurDate.toString("yyyy-MM-dd");
        NormalManager.instance().getCourseList(time, null, new ContentListener<ResultInfo<JSONObject>>()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result)
            {
                // If this list is null the adapter shows zero rows, because getItemCount checks
                // for null.
                List<JSONObject> list = result.getInfoList();
                mAdapter.setDataSource(list);
            }

            @Override
            public void onError(String errorMsg)
            {

            }
        });
    }

    /**
     * Requests per-day course counts for the month of mCurDate, sent as six digits in yyyyMM form,
     * and passes the list to setCourseTag; errors leave the marks unchanged.
     */
    private void getCourseCount()
    {
        String month = mCurDate.toString("yyyyMM");
        NormalManager.instance().getCourseCountInMonth(month, new ContentListener<ResultInfo<JSONObject>>()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result)
            {
                List<JSONObject> list = result.getInfoList();
                setCourseTag(list);
            }

            @Override
            public void onError(String errorMsg)
            {

            }
        });
    }

    /**
     * Holds the day's course rows as JSON objects and binds time, name and course_num into each
     * item view; setDataSource replaces the whole list, it never merges.
     */
    private class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.MyViewHolder>
    {
        private Context context = null;
        private List<JSONObject> mDataList = null;

        public void setDataSource(List<JSONObject> list)
        {
            mDataList = list;
            // A whole-set refresh, since the new list can differ in any row.
            notifyDataSetChanged();
        }

        public CourseAdapter(Context context)
        {
            this.context = context;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_calendar, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position)
        {
            // position is below getItemCount, which is 0 while mDataList is null, so mDataList is
            // non-null here.
            final JSONObject info = mDataList.get(position);
            // A null entry binds nothing, so a recycled holder keeps its previous texts and click
            // target.
            if(info != null)
            {
                holder.vTime.setText(info.optString("time"));
                holder.vName.setText(info.optString("name"));
                holder.vCount.setText(info.optString("course_num"));
                // The listener captures this row's JSON, and its course_id goes as the id extra to
                // the detail screen.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("id", info.optString("course_id"));
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            // Null before the first successful load counts as an empty list.
            return mDataList == null ? 0 : mDataList.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView vTime;
            TextView vName;
            TextView vCount;

            public MyViewHolder(View itemView)
            {
                super(itemView);
                vTime = (TextView)itemView.findViewById(R.id.time);
                vName = (TextView)itemView.findViewById(R.id.name);
                vCount = (TextView)itemView.findViewById(R.id.count);
            }
        }
    }
}
