// Stand-in for the MPAndroidChart renderer (not served by any registry): the axis settings a
// chart is given, kept as set.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {

    protected boolean mEnabled = true;
    protected int mTextColor = 0xff000000;
    protected float mTextSize = 10f;
    protected boolean mDrawGridLines = true;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected float mAxisMinimum = Float.NaN;
    protected float[] mGridDash = null;
    protected IAxisValueFormatter mValueFormatter = null;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /**
     * Kept as given, where MPAndroidChart clamps it to 6–24 dp and converts it to pixels.
     */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /**
     * MPAndroidChart clamps count to 2–25; this stub keeps any value.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
