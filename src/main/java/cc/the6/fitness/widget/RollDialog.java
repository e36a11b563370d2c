/*
 * Despite extending RelativeLayout, builds a wheel chooser and shows it at once in a PublicDialog
 * from its constructor. With type "double", two wheels list mDatas and mRightDatas; with "single",
 * one wheel lists mDatas; any other type shows nothing. Wheel changes update the stored indices,
 * and the OK button reports the items at those indices through onRollClickBtnListener before
 * dismissing.
 */
package cc.the6.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.widget.wheel.AbstractWheelTextAdapter;
import cc.the6.fitness.widget.wheel.OnWheelChangedListener;
import cc.the6.fitness.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RollDialog extends RelativeLayout {

    /**
     * Selected positions for the left, right and single wheels. The change listeners keep them
     * current and the OK handlers read them.
     */
    private int leftIndex = 0;
    private int rightIndex = 0;
    private int singleIndex = 0;
    private String mTitle = null;
    private onRollClickBtnListener listener;
    /**
     * Both lists are stored as given by the constructor, so the adapters read the caller's lists
     * at each call.
     */
    private List<BaseInfo<String>> mDatas = new ArrayList<BaseInfo<String>>();
    private List<BaseInfo<String>> mRightDatas = new ArrayList<BaseInfo<String>>();

    /**
     * The XML constructors build no wheels and show nothing.
     */
    public RollDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Single-list form. mRightDatas stays the empty list from its initializer, and curentIndex
     * sets only the single wheel's starting position. The dialog is shown before the constructor
     * returns.
     */
    public RollDialog(Context context ,String type ,List<BaseInfo<String>> datas ,String title , int curentIndex) {
        super(context);
        this.mDatas = datas;
        singleIndex = curentIndex;
        View view = LayoutInflater.from(ECPApplication.getContext()).inflate(R.layout.roll_dialog, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
        WheelView leftRoll = (WheelView) view.findViewById(R.id.leftPickerStart);
        WheelView rightRoll = (WheelView) view.findViewById(R.id.rightPickerEnd);
        WheelView singleRoll = (WheelView) view.findViewById(R.id.singlePicker);
        mTitle = title;
        if ("double".equals(type)) {
            displayDouble(view, leftRoll, rightRoll, context);
            layout.setVisibility(View.VISIBLE);
            singleRoll.setVisibility(View.GONE);
        }else if("single".equals(type)){
            displaySingle(view , singleRoll ,context);
            layout.setVisibility(View.GONE);
            singleRoll.setVisibility(View.VISIBLE);
        }
    }
    /**
     *
     * @param datas 左边的所有的数据
     * @param rightDatas 右边的所有的数据
     */
    public RollDialog(Context context ,String type ,List<BaseInfo<String>> datas , List<BaseInfo<String>> rightDatas ,String title,int leftIndex,int rightIndex) {
        super(context);
        this.mDatas = datas;
        this.mRightDatas = rightDatas;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
        View view = LayoutInflater.from(ECPApplication.getContext()).inflate(R.layout.roll_dialog, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
        WheelView leftRoll = (WheelView) view.findViewById(R.id.leftPickerStart);
        WheelView rightRoll = (WheelView) view.findViewById(R.id.rightPickerEnd);
        WheelView singleRoll = (WheelView) view.findViewById(R.id.singlePicker);
        mTitle = title;
        if ("double".equals(type)) {
            displayDouble(view, leftRoll, rightRoll, context);
            layout.setVisibility(View.VISIBLE);
            singleRoll.setVisibility(View.GONE);
        }else if("single".equals(type)){
            displaySingle(view , singleRoll ,context);
            layout.setVisibility(View.GONE);
            singleRoll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The OK handlers read the listener at click time, so setting it after the constructor has
     * shown the dialog still works.
     */
    public void setListener(onRollClickBtnListener listener) {
        this.listener = listener;
    }

    public interface onRollClickBtnListener {
        /**
         * onclick is called for the double layout and onSingleClick for the single one.
         */
        void onclick(BaseInfo<String> left , BaseInfo<String> right, int leftindex, int rightindex);
        void onSingleClick(BaseInfo<String> item  ,int index);
    }

    /**
     * 双滚轴
     *
     * @param view
     * @param leftRoll
     * @param rightRoll
     * @param context
     */
    public void displayDouble(final View view, final WheelView leftRoll, WheelView rightRoll, final Context context) {
        leftRoll.setVisibleItems(5);
        leftRoll.setWheelBackground(R.color.white);
        leftRoll.setWheelForeground(R.drawable.wheel_val_holo);
        leftRoll.setViewAdapter(new DataAdapter(context));
        leftRoll.setCyclic(false);
        leftRoll.setCurrentItem(leftIndex);
        leftRoll.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                leftIndex = newValue;

            }
        });

        rightRoll.setVisibleItems(5);
        rightRoll.setWheelBackground(R.color.white);
        rightRoll.setWheelForeground(R.drawable.wheel_val_holo);
        rightRoll.setViewAdapter(new RightAdapter(context));
        rightRoll.setCyclic(false);
        rightRoll.setCurrentItem(rightIndex);
        rightRoll.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                rightIndex = newValue;
            }
        });

        showDoubleDialog(context, view);
    }

    private void showDoubleDialog(Context context, View view) {
        // A null cancel text hides PublicDialog's Cancel button. Because this OK listener replaces
        // PublicDialog's default dismiss, the handler closes the dialog itself after reporting.
        final PublicDialog dialog = new PublicDialog(context, mTitle, view, "完成", null);
        dialog.setOkBtnClicklistener(new OnClickListener() {
            public void onClick(View v) {
                if(listener !=null){
                    // Reports the items at the current indices together with the indices
                    // themselves.
                    listener.onclick(mDatas.get(leftIndex) ,mRightDatas.get(rightIndex),leftIndex,rightIndex);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * 单滚轴
     *
     * @param view
     * @param singleRoll
     * @param context
     */
    public void displaySingle(final View view, final WheelView singleRoll,final Context context) {
        singleRoll.setVisibleItems(5);
        singleRoll.setWheelBackground(R.color.white);
        singleRoll.setWheelForeground(R.drawable.wheel_val_holo);
        singleRoll.setViewAdapter(new DataAdapter(context));
        singleRoll.setCyclic(false);
        singleRoll.setCurrentItem(singleIndex);
        singleRoll.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                singleIndex = newValue;
            }
        });

        showSingleDialog(context, view);
    }

    private void showSingleDialog(Context context, View view) {
        // Same dialog setup as showDoubleDialog, but the OK button reports only the single wheel's
        // item and index.
        final PublicDialog dialog = new PublicDialog(context, mTitle, view, "完成", null);
        dialog.setOkBtnClicklistener(new OnClickListener() {
            public void onClick(View v) {
                if(listener !=null){
                    listener.onSingleClick(mDatas.get(singleIndex) ,singleIndex);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * 滚轴的适配器
     */
    private class DataAdapter extends AbstractWheelTextAdapter {
        /**
         * Shared by the left wheel and the single wheel, both of which list mDatas.
         */
        protected DataAdapter(Context context) {
            super(context, R.layout.wheel_holo_layout, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }


        @Override
        public int getItemsCount() {
            return mDatas.size();
        }


        @Override
        protected BaseInfo<String> getItemText(int index) {
            return mDatas.get(index);
        }
    }

    private class RightAdapter extends AbstractWheelTextAdapter {
        /**
         * Lists mRightDatas for the right wheel of the double layout.
         */
        protected RightAdapter(Context context) {
            super(context, R.layout.wheel_holo_layout, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }


        @Override
        public int getItemsCount() {
            return mRightDatas.size();
        }


        @Override
        protected BaseInfo<String> getItemText(int index) {
            return mRightDatas.get(index);
        }
    }




}
