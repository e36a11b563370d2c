/*
 * Shows a bottom-anchored, screen-wide dialog that lists the name of each entry in a
 * caller-supplied list of movement JSON objects, with a count label and a "clear" action. The list
 * is shared with the caller: the clear button and each row's remove icon change it in place. Each
 * of them then notifies the optional OnViewClickListener and refreshes the view. After a removal
 * the rows are rebuilt from the list. After a clear the dialog is dismissed.
 */
package cc.the6.fitness.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 购物车弹窗
 *
 */
public class ShoppingCartDialog extends Dialog {
    /**
     * Held by reference and never copied, so the in-place clear and remove calls below also change
     * the caller's list before any listener callback runs.
     */
    private List<JSONObject> mMovementList;
    private TextView vGoodsCount = null;
    private TextView vClear = null;
    private LinearLayout vGoodsLayout = null;
    private Context mContext;
    private OnViewClickListener mOnViewClickListener;

    public interface OnViewClickListener {
        void onItemJianClick(JSONObject info);

        void clearGoods();

        void onItemJiaClick(JSONObject info);
    }

    public ShoppingCartDialog(Context context, List<JSONObject> movementList) {
        super(context, R.style.wheeldialog);
        mContext = context;
        mMovementList = movementList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_shoppingcart_dialog);
        vGoodsCount = (TextView) findViewById(R.id.goods_count);
        vClear = (TextView) findViewById(R.id.clear);
        vGoodsLayout = (LinearLayout) findViewById(R.id.goods_layout);

        // The window width is forced to ECPApplication.SCREEN_W, so together with the bottom
        // gravity the dialog spans the full screen width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ECPApplication.SCREEN_W;
        getWindow().setAttributes(layoutParams);

        showGoodsInfo();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.confirmStyle);

        // Order matters: the shared list is emptied first, so the listener already sees the
        // cleared list. The count label is then reset before the dialog is dismissed. The row
        // views are left in place because the dialog closes.
        vClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMovementList.clear();
                if(mOnViewClickListener != null) {
                    mOnViewClickListener.clearGoods();
                }
                setGoodsCount();
                dismiss();
            }
        });
    }


    /**
     * A null or empty list shows the placeholder; with three entries the label reads "共3个动作".
     */
    private void setGoodsCount() {
        if (mMovementList == null || mMovementList.size() == 0) {
            vGoodsCount.setText("还没选择动作");
        } else {
            vGoodsCount.setText("共" + mMovementList.size() + "个动作");
        }
    }

    /**
     * The layout is rebuilt from scratch on every call, so after a removal the rows and the count
     * match the list exactly. Null entries are skipped and add no row.
     */
    private void showGoodsInfo() {
        vGoodsLayout.removeAllViews();
        setGoodsCount();
        for (int i = 0; i < mMovementList.size(); i++) {
            final JSONObject info = mMovementList.get(i);
            if (info != null) {
                View view = createSingleGoodsView(info);
                if (view != null) {
                    vGoodsLayout.addView(view);
                }
            }
        }
    }

    private View createSingleGoodsView(final JSONObject info) {
        View view = View.inflate(mContext, R.layout.item_menu_content, null);

        TextView vName = (TextView) view.findViewById(R.id.name);
        ImageView vImgJian = (ImageView) view.findViewById(R.id.remove);

        vName.setText(info.optString("name"));

        vImgJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) drops the first entry equal to this row's object. The whole
                // layout is then rebuilt rather than only this row being detached.
                mMovementList.remove(info);
                if(mOnViewClickListener != null) {
                    mOnViewClickListener.onItemJianClick(info);
                }
                showGoodsInfo();
            }
        });
        return view;
    }

    /**
     * A null listener is allowed; every callback site checks for it.
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }
}
