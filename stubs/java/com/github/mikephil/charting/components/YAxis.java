// Stand-in for the MPAndroidChart renderer (not served by any registry): a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mSide;

    public YAxis(AxisDependency side) {
        mSide = side;
    }
}
