// Stand-in for the MPAndroidChart renderer (not served by any registry): the chart's
// description text and colour.
package com.github.mikephil.charting.components;

public class Description {

    /**
     * Starts empty here; MPAndroidChart starts the description as "Description Label".
     */
    private String mText = "";
    private int mTextColor = 0xff000000;

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
