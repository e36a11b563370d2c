// Stand-in for the cn.yohoutils utility library (not served by any registry): the list adapter
// base that inflates a row layout and lets the subclass build its holder and bind the item.
package cn.yohoutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class EfficientAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mDataList;

    public EfficientAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * Keeps the list itself (not a copy), so items appended to it later show after the next call.
     */
    public void setDataSource(List<T> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the row when there is no view to reuse, then initView (the subclass keeps its
     * holder in the view's tags; this class uses none) and bindView with the item and position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
        }
        initView(view);
        bindView(view, getItem(position), position);
        return view;
    }

    protected abstract int getItemLayout();

    protected abstract void initView(View view);

    protected abstract void bindView(View view, T data, int position);
}
