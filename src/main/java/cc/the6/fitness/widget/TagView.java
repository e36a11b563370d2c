/*
 * Lays out a list of BaseInfo-wrapped JSON items as single-line text tags that flow left to right
 * and wrap to a new row once the next tag would exceed the usable width. Styling comes from
 * TagView attributes, and the usable width from the declared layout width minus margins. When that
 * width is not yet known, setDataSource waits for the first global layout and uses the parent's
 * width. In mode 0 a tap is reported through ClickCallback. In any other mode a tap toggles
 * membership in a selection list capped by mMaxCount, and setSelectStatus recolours every tag.
 */
package cc.the6.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TagView extends RelativeLayout {


    /**
     * This is the usable row width in pixels, with the left and right margins subtracted once
     * validateMargin has run. A value of zero or less means the width is unknown, and
     * setDataSource then defers layout.
     */
    private int layout_width;

    private int marginLeft;
    private int marginRight;
    private int textColor;//每个单词的字体颜色
    private float textSize;//字体大小
    private int wordMargin; //单词间左右间距
    private int lineMargin;//每行间距
    private int selectTextColor;
    private int textPaddingLeft;
    private int textPaddingRight;
    private int textPaddingTop;
    private int textPaddingBottom;

    private int textBg;
    private int selectTextBg;

    private List<BaseInfo<JSONObject>> mDataList;         //数据集
    /**
     * Membership checks use BaseInfo.equals. The list stays null until a setter, setTextViews or a
     * recolour creates it.
     */
    private List<BaseInfo<JSONObject>> mSelectedList;         //数据集
    private Context context;

    private ClickCallback mClickCallback;
    /**
     * With 0, a tap only reports the item to mClickCallback. With any other value, a tap edits
     * mSelectedList.
     */
    private int mType = 0;
    /**
     * Only checked when adding. A value of 1 switches to single choice, where a tap replaces the
     * selection instead of toggling it.
     */
    private int mMaxCount = 999;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Each positional index reads one entry of the TagView styleable and falls back to the
        // given default when absent. For example, the text size defaults to 13sp converted to
        // pixels with the display metrics.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        textColor = a.getColor(0, getResources().getColor(R.color.gray1));
        textBg = a.getResourceId(1, R.drawable.normal_tag_bg);
        selectTextColor = a.getColor(2, getResources().getColor(R.color.tag_select_text_color));
        selectTextBg = a.getResourceId(3, R.drawable.select_tag_bg);
        textSize = a.getDimension(4, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        wordMargin = a.getDimensionPixelSize(5, 16);
        lineMargin = a.getDimensionPixelSize(6, 16);
        textPaddingLeft = a.getDimensionPixelSize(8, 24);
        textPaddingRight = a.getDimensionPixelSize(9, 24);
        textPaddingTop = a.getDimensionPixelSize(10, 12);
        textPaddingBottom = a.getDimensionPixelSize(11, 12);
        a.recycle();


        // Framework layout attributes are read from the same AttributeSet, so a wrapping width can
        // be known before the view is ever measured.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.id,
                android.R.attr.background,
                android.R.attr.layout_width,
                android.R.attr.layout_height,
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginRight
        });
        //如果这个属性没加 那么就使用整个屏幕的
        try {
            // getLayoutDimension returns the declared value as written. match_parent therefore
            // yields the negative MATCH_PARENT constant, which later makes setDataSource wait for
            // layout. If reading fails, the screen width is used instead.
            layout_width = ta.getLayoutDimension(2, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            layout_width = dm.widthPixels;
        }

        marginLeft = ta.getDimensionPixelSize(4, 0);
        marginRight = ta.getDimensionPixelSize(5, 0);
        // For example, a declared width of 1000px with margins of 20px and 20px leaves 960px for
        // rows.
        validateMargin();

        ta.recycle();


    }

    /**
     * The value is stored as given, with no margins subtracted. Any value above zero lets
     * setDataSource lay out immediately.
     */
    public void setLayoutWidth(int w) {
        layout_width = w;
    }

    public List<BaseInfo<JSONObject>> getSelectedData() {
        // Callers get a copy, so editing it does not touch the internal selection. Before any
        // selection list exists, null is returned.
        return mSelectedList == null ? mSelectedList : new ArrayList<BaseInfo<JSONObject>>(mSelectedList);
    }

    /**
     * A null argument keeps the current selection, but the selection is still filtered and the
     * tags are still recoloured.
     */
    public void setSelectedData(List<BaseInfo<JSONObject>> list) {
        if (list != null) {
            mSelectedList = new ArrayList<BaseInfo<JSONObject>>(list);
        }
        setSelectStatus();
    }

    public void setShowType(int type) {
        mType = type;
    }

    /**
     * Keeps only selected items still present in mDataList, then recolours every child. Before
     * setTextViews has run there is no mDataList, so the selection is kept until the tags are built.
     */
    private void setSelectStatus() {
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<BaseInfo<JSONObject>>();
        }
        List<BaseInfo<JSONObject>> selectedList = new ArrayList<BaseInfo<JSONObject>>(mSelectedList);
        mSelectedList.clear();
        for (int i = 0; i < selectedList.size(); i++) {
            BaseInfo<JSONObject> jo = selectedList.get(i);
            if (jo != null && (mDataList == null || mDataList.contains(jo))) {
                mSelectedList.add(jo);
            }
        }
        // Every child is assumed to be a TextView carrying both tags, as setTextViews creates
        // them.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) getChildAt(i);
            String id = (String) tv.getTag(R.id.tag_id);
            JSONObject jo = (JSONObject) tv.getTag(R.id.tag_info);
            // A fresh BaseInfo is built from the stored tags, so the match below depends on
            // BaseInfo.equals treating it as equal to the stored selection entries.
            BaseInfo<JSONObject> info = new BaseInfo<JSONObject>(id, jo);
            if (mSelectedList.contains(info)) {
                tv.setTextColor(selectTextColor);
                tv.setBackgroundResource(selectTextBg);
            } else {
                tv.setTextColor(textColor);
                tv.setBackgroundResource(textBg);
            }

        }
    }

    /**
     * dataList must be non-null, and each non-null entry must have non-null info, because
     * optString is called on it.
     */
    public void setTextViews(final List<BaseInfo<JSONObject>> dataList) {
        mDataList = dataList;
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<BaseInfo<JSONObject>>();
        }
        this.removeAllViews();
        int x = 0;
        int y = 0;
        int line = 0;
        Map<Integer, List<TextView>> lineMap = new HashMap<Integer, List<TextView>>();
        List<TextView> lineList = new ArrayList<TextView>();
        lineMap.put(line, lineList);

        for (int index = 0; index < dataList.size(); index++) {
            TextView tv = new TextView(context);
            final BaseInfo<JSONObject> info = dataList.get(index);
            if (info == null) {
                continue;
            }
            final JSONObject content = info.getInfo();
            tv.setMaxLines(1);
            tv.setText(content.optString("name"));
            tv.setTag(R.id.tag_id, info.getId());
            tv.setTag(R.id.tag_info, content);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            tv.setBackgroundResource(textBg);
            tv.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        if (mClickCallback != null) {
                            mClickCallback.singleClick(info);
                        }
                    } else {
                        String id = (String) v.getTag(R.id.tag_id);
                        // In selection mode, a tag whose id is "-1" acts as a "clear all" entry
                        // and empties the selection.
                        if ("-1".equals(id)) {
                            mSelectedList.clear();
                        } else {
                            if (mMaxCount == 1) {
                                mSelectedList.clear();
                                mSelectedList.add(info);
                            } else {
                                if (mSelectedList.contains(info)) {
                                    mSelectedList.remove(info);
                                } else {
                                    // At the limit a toast is shown and the method returns before
                                    // setSelectStatus, so neither the selection nor the colours
                                    // change.
                                    if (mSelectedList.size() >= mMaxCount) {
                                        UIUtil.showShortMessage("此分类最多选择" + mMaxCount + "个");
                                        return;
                                    } else {
                                        mSelectedList.add(info);
                                    }
                                }
                            }
                        }
                        setSelectStatus();
                    }
                }
            });
            // Measuring with UNSPECIFIED gives each tag its natural single-line size before it is
            // placed.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tv.measure(w, h);
            int tvh = tv.getMeasuredHeight();
            int tvw = getMeasuredWidth(tv);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Example with a usable width of 300, wordMargin 16 and three tags 100 wide. The first
            // goes at x=0 and x becomes 116. The second goes at 116 and x becomes 232. For the
            // third, 232+100=332>300, so it moves to x=0 and y grows by the tag height plus
            // lineMargin.
            if (x + tvw > layout_width) {//换行
                x = 0;
                y += tvh + lineMargin;
                line++;
                lineMap.put(line, new ArrayList<TextView>());
                lp.leftMargin = x;
                lp.topMargin = y;
                x += tvw + wordMargin;
            } else {
                lp.leftMargin = x;
                lp.topMargin = y;
                x += tvw + wordMargin;
            }
            tv.setLayoutParams(lp);
            lineMap.get(line).add(tv);
        }

        // Tags are added row by row, which matches their order in the data.
        for (int i = 0; i <= line; i++) {
            for (int j = 0; j < lineMap.get(i).size(); j++) {
                TextView tView = lineMap.get(i).get(j);
                tView.setPadding(tView.getPaddingLeft(), tView.getPaddingTop(), tView.getPaddingRight(), tView.getPaddingBottom());
                this.addView(tView);
            }
        }
        // This final pass also drops selected items that are no longer in the new dataList.
        setSelectStatus();
    }

    /**
     * 填充数据源
     *
     * @param dataList
     */
    public void setDataSource(final List<BaseInfo<JSONObject>> dataList) {
        if (dataList == null || dataList.size() == 0) {
            this.removeAllViews();
            return;
        }
        if (layout_width > 0) {
            setTextViews(dataList);
        } else {
            // The listener removes itself first, so it runs only once. It then replaces
            // layout_width with the parent's width and subtracts the margins again before building
            // the tags.
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        layout_width = ((ViewGroup) getParent()).getWidth();
                        validateMargin();//这里执行了获得宽度后的就将其修正正确
                        setTextViews(dataList);
                    }
                });
            }
        }
    }

    /**
     * Each call subtracts the margins again from whatever layout_width currently holds. That is
     * why it only runs right after a fresh width is read, in the constructor and in the layout
     * listener.
     */
    private void validateMargin() {
        layout_width = layout_width - marginLeft - marginRight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public int getMeasuredWidth(View v) {
        return v.getMeasuredWidth();
    }

    /**
     * 点击回调接口
     */
    public interface ClickCallback {
        /**
         * Only invoked in mode 0; in selection mode taps never reach this callback.
         */
        public void singleClick(BaseInfo<JSONObject> info);
    }


    /**
     * 设置点击关键字监听事件
     *
     * @param commentCallback
     */
    public void setClickCallback(ClickCallback commentCallback) {
        mClickCallback = commentCallback;
    }

    /**
     * Lowering the limit below the current selection size keeps the existing selections and only
     * blocks further additions.
     */
    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

}
