// Stand-in for the MPAndroidChart renderer (not served by any registry): the data sets shown by
// a line chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = new ArrayList<LineDataSet>(Arrays.asList(dataSets));
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * An index out of range throws here; MPAndroidChart returns null for it.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }
}
