/*
 * Builds a modal dialog from an inflated layout holding a title, a text body, an optional
 * caller-supplied view and OK/Cancel buttons, each shown only when its value was given. The
 * constructors only store values; onCreate inflates the layout, sizes the window and applies them.
 * Until the widgets exist, the text setters just update the stored fields that onCreate later
 * reads; after that they also write straight to the widgets. Click listeners must be set before
 * the dialog is first shown, because onCreate is the only place they are attached, and a missing
 * one falls back to a listener that just dismisses the dialog.
 */
package cc.the6.fitness.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.the6.fitness.R;

import cn.yohoutils.Logger;
import cn.yohoutils.SystemUtil;

/**
 * 对话框。中部布局需外部传入，或者传入字符串；带确定和取消两个按钮。
 */
public class WheelDialog extends Dialog {

    private Button vOKButton = null;
    private Button vCancelButton = null;
    private TextView vTextTitle = null;
    private TextView vTextContent = null;
    private String mTitle = null;
    private RelativeLayout vView = null;
    private View vCustomView = null;
    private String mContent = null;
    private String mOKButtonText = null;
    private String mCancelButtonText = null;
    /**
     * Kept to read display metrics, resources and dip conversions in onCreate, which runs after
     * construction.
     */
    private Context mContext = null;
    private View.OnClickListener mOkBtnClicklistener;
    private View.OnClickListener mCancelBtnClicklistener;

    /**
     * Main constructor that the others delegate to; any argument may be null, and a null hides the
     * matching part in onCreate rather than failing.
     */
    public WheelDialog(Context context, String title, String content,
                       View customView, String okButtonText, String cancelButtonText) {

        super(context, R.style.wheeldialog);
        this.mContext = context;
        mTitle = title;
        mContent = content;
        vCustomView = customView;
        mOKButtonText = okButtonText;
        mCancelButtonText = cancelButtonText;

    }

    public WheelDialog(Context context, String title, String content,
                       String okButtonText, String cancelButtonText) {
        this(context, title, content, null, okButtonText, cancelButtonText);
    }

    public WheelDialog(Context context, String title, View customView,
                       String okButtonText, String cancelButtonText) {
        this(context, title, null, customView, okButtonText, cancelButtonText);
    }

    public WheelDialog(Context context, String content, String okButtonText,
                       String cancelButtonText) {
        this(context, null, content, null, okButtonText, cancelButtonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_wheeldialog);
        DisplayMetrics disMetrice = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window is 78% of the screen width, truncated to whole pixels; for example, a
        // 1080-pixel-wide screen gives (int) 842.4 = 842.
        layoutParams.width = (int) (disMetrice.widthPixels * 0.78);
        getWindow().setAttributes(layoutParams);
        vTextTitle = (TextView) findViewById(R.id.title);
        vView = (RelativeLayout) findViewById(R.id.view);
        vTextContent = (TextView) findViewById(R.id.content);
        vOKButton = (Button) findViewById(R.id.btnOK);
        vCancelButton = (Button) findViewById(R.id.btncancel);
        if (mTitle != null) {
            vTextTitle.setVisibility(View.VISIBLE);
            vTextTitle.setText(mTitle);
        } else {
            vTextTitle.setVisibility(View.GONE);
        }
        // Unlike the title, a non-null content is not forced VISIBLE here, so it keeps whatever
        // visibility the layout declares.
        if (mContent != null) {
            vTextContent.setText(mContent);
        } else {
            vTextContent.setVisibility(View.GONE);
        }
        if (vCustomView != null) {
            vView.setVisibility(View.VISIBLE);
            // The container is emptied before the custom view is added; the view must not already
            // have a parent, or addView throws.
            vView.removeAllViews();
            vView.addView(vCustomView);
            // With a custom view the title is left-aligned with 32dp left padding, 16dp top and
            // bottom padding and no right padding, and the OK text takes the black0 color.
            vTextTitle.setGravity(Gravity.LEFT);
            int dip32 = SystemUtil.dip2px(mContext, 32.0F);
            int dip16 = SystemUtil.dip2px(mContext, 16.0F);
            vTextTitle.setPadding(dip32, dip16, 0, dip16);
            vOKButton.setTextColor(mContext.getResources().getColor(
                    R.color.black0));
        } else {
            vView.setVisibility(View.GONE);
        }
        if (mOKButtonText != null) {
            vOKButton.setText(mOKButtonText);
            vOKButton.setGravity(Gravity.CENTER);
        } else {
            vOKButton.setVisibility(View.GONE);
        }
        if (mCancelButtonText != null) {
            vCancelButton.setText(mCancelButtonText);
            vCancelButton.setGravity(Gravity.CENTER);
        } else {
            vCancelButton.setVisibility(View.GONE);
        }
        // Listeners are read only here, so a listener set after the dialog has been created never
        // reaches the button.
        if (mOkBtnClicklistener != null) {
            vOKButton.setOnClickListener(mOkBtnClicklistener);
        } else {
            vOKButton.setOnClickListener(buttonDefaultClick);
        }

        if (mCancelBtnClicklistener != null) {
            vCancelButton.setOnClickListener(mCancelBtnClicklistener);
        } else {
            vCancelButton.setOnClickListener(buttonDefaultClick);
        }
    }

    /**
     * 设置默认点击返回
     */
    private View.OnClickListener buttonDefaultClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons without a listener just close the dialog, with no other action.
            dismiss();
        }
    };

    /**
     * 设置Dailog Title文字
     */
    public void setDailogTitle(String info) {
        // A null argument is ignored, so these setters can't clear a part. They also never change
        // visibility, so a title hidden in onCreate because it was null stays hidden after text is
        // set here.
        if (info != null) {
            mTitle = info;
            // 对话框显示前控件还未创建，文字留到onCreate中设置
            if (vTextTitle != null) {
                vTextTitle.setText(info);
            }
        }
    }

    /**
     * 设置Dailog 内容
     */
    public void setDailogContext(String info) {
        // Sets the body text under the same rules: null is ignored, and a body hidden in onCreate
        // stays hidden.
        if (info != null) {
            mContent = info;
            if (vTextContent != null) {
                vTextContent.setText(info);
            }
        }
    }

    /**
     * 设置OK按钮文字
     */
    public void setDailogOKStr(String info) {
        if (info != null) {
            mOKButtonText = info;
            if (vOKButton != null) {
                vOKButton.setText(info);
            }
        }
    }

    /**
     * 设置Cancel按钮文字
     */
    public void setDailogCancelStr(String info) {
        if (info != null) {
            mCancelButtonText = info;
            if (vCancelButton != null) {
                vCancelButton.setText(info);
            }
        }
    }

    /**
     * OK btn 监听器.
     */
    public void setOkBtnClicklistener(View.OnClickListener okBtnClicklistener) {
        // Only stored; it takes effect only if set before onCreate runs on the first show.
        this.mOkBtnClicklistener = okBtnClicklistener;
    }

    /**
     * Cancel btn 监听器.
     */
    public void setCancelBtnClicklistener(View.OnClickListener cancelBtnClicklistener) {
        this.mCancelBtnClicklistener = cancelBtnClicklistener;
    }

    /**
     * 不调用super.onStop()，只输出日志
     */
    @Override
    protected void onStop() {
        Logger.d("TAG", "+++++++++++++++++++++++++++");
    }
}
