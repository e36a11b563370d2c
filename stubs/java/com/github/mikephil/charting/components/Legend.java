// Stand-in for the MPAndroidChart renderer (not served by any registry): the chart's legend
// switch.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
