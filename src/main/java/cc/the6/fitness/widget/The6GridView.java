/*
 * Only the height spec is replaced before GridView measures. The width spec passes through, so the
 * columns still follow the parent's width.
 */
package cc.the6.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its rows, for grids placed inside a scrolling page. It measures with
 * an unbounded AT_MOST height, so it is as tall as its content and never scrolls by itself.
 */
public class The6GridView extends GridView {

    public The6GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size has two bits for the mode, so the largest height is MAX_VALUE >> 2.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Under AT_MOST GridView sums its rows' heights up to the bound, which is never reached in
        // practice.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
