/*
 * Shows a trainee's body measurements as a line chart. init reads the trainee id from the
 * launching intent, styles the chart, then asks NormalManager for the records from a set start
 * date up to today. When the reply holds at least one record, setData turns each record's value
 * into a point and its date into an x-axis label, and setChartFillDrawable adds a drawable fill
 * under the curve. The chart, the trainee id and the label list are the state these steps share.
 * An empty, null or failed reply leaves the chart with no data.
 */
package cc.the6.fitness.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 身体趋势
 */
public class ChartsActivity extends BaseActivity {

    /**
     * The generated binder fills these, and findViews also assigns both by id.
     */
    @Bind(R.id.back)
    ImageView vBack = null;
    @Bind(R.id.title)
    TextView vTitle = null;

    @Bind(R.id.chart_detail)
    LineChart vLineChart;

    /**
     * Trainee id from the "id" intent extra, passed to the chart request. It is null when the
     * extra is absent.
     */
    private String mTraineeID;

    public ChartsActivity() {
        super(R.layout.activity_charts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vTitle = findView(R.id.title);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        vTitle.setText("身体趋势");
        mTraineeID = getIntent().getStringExtra("id");

        initChart();

        getInfoList();

    }

    /**
     * Styles the chart before any data arrives. It hides the legend and the right axis, draws
     * labels in white, and makes the left axis always start at 30 rather than at the smallest
     * value.
     */
    private void initChart() {

        Description description = new Description();
        description.setText("示例品牌");
        description.setTextColor(getResources().getColor(R.color.main_red));
        vLineChart.setDescription(description);
        vLineChart.getLegend().setEnabled(false);//不显示图例

        XAxis xAxis = vLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴显示在底部
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setTextSize(12f);
        xAxis.setDrawGridLines(false);//不画表格竖线
        xAxis.setLabelCount(6, false);

        YAxis leftAxis = vLineChart.getAxisLeft();//获取左边Y轴
        YAxis rightAxis = vLineChart.getAxisRight();//获取右边的轴线
        rightAxis.setEnabled(false);//不显示右边Y轴
        leftAxis.setAxisMinimum(30);

        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(6);
        leftAxis.setTextColor(getResources().getColor(R.color.white));

        xAxis.setDrawGridLines(false);//不画表格竖线
        rightAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(true);
        // Dashed horizontal grid lines, with a dash and gap length of 10 and no phase offset.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

    }

    /**
     * Builds one point per non-null record, with the list index as x and the record's "value" as
     * y. optDouble yields NaN when "value" is missing. The record's "date" string goes into
     * dateList. For records [{value:60.5,date:"a"},{value:61,date:"b"}] this gives points (0,60.5)
     * and (1,61) with labels "a" and "b".
     */
    private void setData(List<JSONObject> list) {

        ArrayList<Entry> pointList = new ArrayList<>();
        final ArrayList<String> dateList = new ArrayList<>();
        JSONObject info;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            if (info != null) {
                //设置Y轴值
                pointList.add(new Entry(i, (float) info.optDouble("value")));
                //设置X轴数据值
                dateList.add(info.optString("date"));
            }
        }

        XAxis xAxis = vLineChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps an x value back to a date label. The modulo keeps the index inside
                // dateList: with 5 labels, the value 6 reads label 1.
                return dateList.get((int) value % dateList.size());
            }
        });

        LineDataSet dataSet = new LineDataSet(pointList, "体重");
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setHighLightColor(getResources().getColor(R.color.white));
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(12f);

        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);//对曲线的处理
        dataSet.setDrawFilled(true);//是否填充颜色
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15.f);
        dataSet.setColor(getResources().getColor(R.color.white));
        dataSet.setCircleColor(getResources().getColor(R.color.white));
        dataSet.setValueTextColor(getResources().getColor(R.color.chart_text_color));

        // setData does not redraw the chart itself. The invalidate call in setChartFillDrawable is
        // what shows the new curve.
        LineData data = new LineData(dataSet);
        vLineChart.setData(data);

        Drawable drawable = getResources().getDrawable(R.drawable.fade_blue);
        setChartFillDrawable(drawable);
    }

    /**
     * Sets the fill on the first data set only and then redraws. It does nothing while the chart
     * has no data, so it must run after setData.
     */
    public void setChartFillDrawable(Drawable drawable) {
        if (vLineChart.getData() != null && vLineChart.getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet = (LineDataSet) vLineChart.getData()
                    .getDataSetByIndex(0);
            lineDataSet.setFillDrawable(drawable);
            vLineChart.invalidate();
        }
    }

    /**
     * 获取身体趋势
     */
    private void getInfoList() {

        // The records from 2018.08.03 up to today.
        NormalManager.instance().getBodyChartList(mTraineeID, "2018.08.03-" + new DateTime().toString("yyyy.MM.dd"), "1", new ContentListener<ResultInfo<JSONObject>>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> info) {
                // Only a non-empty record list reaches setData. Otherwise, as in onError, the
                // chart is left unchanged.
                if (info != null) {
                    List<JSONObject> list = info.getInfoList();
                    if (list != null && list.size() > 0) {
                        setData(list);
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
