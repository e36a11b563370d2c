/*
 * Turns a BaseInfo item list into wheel rows. WheelView asks getItem for a row view, and getItem
 * inflates itemResourceId only when no view is passed in to reuse. It then writes the item's info
 * into the TextView with id itemTextResourceId. Subclasses supply getItemsCount and getItemText.
 * The data-set observer methods do nothing, so the wheel learns of new items only when it is given
 * a new adapter.
 */
package cc.the6.fitness.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.the6.fitness.module.BaseInfo;

/**
 * Wheel adapter whose items are text views. Each item is inflated from the item layout and the
 * label, getItemText(index).getInfo(), goes into the item's text view. The BaseInfo id is a key
 * for the caller and is not shown.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int itemResourceId;
    // The TextView inside the item layout that shows the label
    private int itemTextResourceId;

    /**
     * The inflater is made once here from the context, and getItem and getEmptyItem use it and the
     * context later.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * This takes effect on the next getItem call. Rows that are already bound keep their text
     * until the wheel binds them again.
     */
    protected void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The item at index; its info is the label shown.
     */
    protected abstract BaseInfo<String> getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives null, and WheelView then treats that row as empty and skips
        // it.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed-in view is reused as it is, so it must come from the same item layout, or
        // findViewById below returns null.
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(itemTextResourceId);
        textView.setText(getItemText(index).getInfo());
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Empty rows are bare Views with nothing to draw. A view passed in is handed back
        // unchanged.
        return convertView != null ? convertView : new View(context);
    }

    /**
     * The items of an adapter never change: callers give the wheel a new adapter instead, so
     * there is nothing to observe.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
