/*
 * setDataSource turns each item into a TextView chip whose tag is the item itself. A chip's click
 * handler records its item as selected, repaints every chip through setSelectStatus and then calls
 * the callback. onMeasure and onLayout walk the children with the same wrapping test, so the rows
 * laid out match the size measured. Both skip GONE children and add no word margin after a row's
 * last chip. The selection lasts only until the next setDataSource.
 */
package cc.the6.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.module.BaseInfo;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Word chips that wrap onto new rows, one per item, each showing the item's "name". A tap makes
 * that chip the current one (drawn selected), reports the selection, then reports the tap.
 */
public class MultipleTextView extends ViewGroup {

    // The chip drawn selected, null before the first tap
    private BaseInfo<JSONObject> mSelected;
    /**
     * Optional; without it taps still change the selection.
     */
    private onMultipleTextViewCallback mCallback;

    // 单词间左右间距与每行间距，单位px
    private int mWordMargin;
    private int mLineMargin;

    /**
     * Margins are whole pixels from dp, e.g. 10 dp at density 2.0 is 20 px.
     */
    public MultipleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWordMargin = dip(10);
        mLineMargin = dip(10);
    }

    public interface onMultipleTextViewCallback {
        void onTextViewClick(BaseInfo<JSONObject> info);

        /**
         * Always given a one-item list holding the chip just tapped.
         */
        void onCurSelect(List<BaseInfo<JSONObject>> list);
    }

    public void setCallback(onMultipleTextViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Replaces the chips, none selected.
     */
    public void setDataSource(List<BaseInfo<JSONObject>> dataList) {
        // Old chips go with their click handlers, and the selection is cleared so no item from the
        // old list stays highlighted.
        removeAllViews();
        mSelected = null;
        for (int i = 0; i < dataList.size(); i++) {
            final BaseInfo<JSONObject> info = dataList.get(i);
            TextView tv = new TextView(getContext());
            // An item without "name" shows an empty chip, since optString gives "".
            tv.setText(info.getInfo().optString("name"));
            // The tag carries the item so setSelectStatus can match each chip against mSelected.
            tv.setTag(info);
            tv.setMaxLines(1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setPadding(dip(12), dip(6), dip(12), dip(6));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected chip again keeps it selected and reports it again; a
                    // tap never deselects.
                    mSelected = info;
                    setSelectStatus();
                    if (mCallback != null) {
                        mCallback.onCurSelect(Collections.singletonList(info));
                        mCallback.onTextViewClick(info);
                    }
                }
            });
            addView(tv);
        }
        setSelectStatus();
    }

    private void setSelectStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            // By the equals contract nothing equals null, so with no selection every chip is drawn
            // normal.
            boolean selected = tv.getTag().equals(mSelected);
            tv.setTextColor(getResources().getColor(selected ? R.color.tag_select_text_color : R.color.gray1));
            tv.setBackgroundResource(selected ? R.drawable.select_tag_bg : R.drawable.normal_tag_bg);
        }
    }

    /**
     * Chips go left to right and wrap when the next one would pass the width; each row is as
     * tall as its tallest chip.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every chip goes on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A chip may be at most as wide as a row, so a long name cannot make it wider than the
            // view; max with 0 covers padding larger than the width. Height is left free.
            child.measure(widthMode == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // x > 0 lets a chip wider than the row take a row alone instead of wrapping forever.
            // e.g. limit 300, margin 20: chips 120 and 150 need 120 + 20 + 150 = 290 and fit; a
            // third chip of 40 at x = 310 starts a new row.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mLineMargin;
                rowHeight = 0;
            }
            x += w;
            usedWidth = Math.max(usedWidth, x);
            x += mWordMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // EXACTLY takes the parent's width; otherwise the widest row plus padding, capped by the
        // parent under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        // No line margin follows the last row; with no chips the height is just the padding.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row limit comes from the width actually given, minus padding, and the wrap test
        // matches onMeasure's, so chips fall on the same rows when that width equals the measured
        // one.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mLineMargin;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + mWordMargin;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dip(float dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 dp at density 1.5 is 15 px and 6 dp at
        // 1.33 is 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
