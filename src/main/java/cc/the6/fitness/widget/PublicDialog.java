/*
 * A general dialog whose title, message text, custom content view, OK button and Cancel button
 * each appear only when the matching constructor argument is non-null. The constructors only store
 * their arguments; onCreate inflates view_publicdialog, sizes the window and applies them. Click
 * listeners are also read only in onCreate, so they must be set before the dialog is first
 * created. A button with no listener just dismisses the dialog.
 */
package cc.the6.fitness.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
 *  DIALOG
 */
public class PublicDialog extends Dialog {

	private Context mContext;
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
	private View.OnClickListener mCancelBtnClicklistener;
	private View.OnClickListener mOkBtnClicklistener;

	/**
	 * Main constructor. The other constructors pass null for the parts they omit, which hides
	 * those parts in onCreate.
	 */
	public PublicDialog(Context context ,String title ,String content,View view ,String okStr ,String cancelStr ) {
		super(context , R.style.publicdialog);
		mContext = context;
		mTitle = title;
		mContent = content;
		vCustomView = view;
		mOKButtonText = okStr;
		mCancelButtonText = cancelStr;
	}

	/**
	 * Form with a title and message but no custom view.
	 */
	public PublicDialog(Context context , String title  , String content,String okStr ,String cancelStr) {
	    this(context, title, content , null, okStr, cancelStr);
	}
	
	/**
	 * Form with a title and custom view but no message.
	 */
	public PublicDialog(Context context , String title ,View view ,String okStr ,String cancelStr){
	    this(context, title, null, view, okStr, cancelStr);
	}
	
	/**
	 * Message-only form with no title and no custom view.
	 */
	public PublicDialog(Context context ,String content ,String okStr ,String cancelStr ){
	    this(context, null, content, null, okStr, cancelStr);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_publicdialog);
		
		DisplayMetrics disMetrice = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = this.getWindow().getAttributes(); 
        // The dialog is 78% of the screen width, so a 1080 px screen gives 842 px.
        p.width=(int) (disMetrice.widthPixels*0.78);
        this.getWindow().setAttributes(p);
		
		// These views are looked up only here. The setDailog methods therefore need the dialog to
		// have been created first.
		vTextTitle = (TextView) findViewById(R.id.title);
				vView = (RelativeLayout) findViewById(R.id.view);
				vTextContent = (TextView) findViewById(R.id.content);
				vOKButton = (Button) findViewById(R.id.btnOK);
				vCancelButton = (Button) findViewById(R.id.btncancel);
				
				if(mTitle != null){
					vTextTitle.setVisibility(View.VISIBLE);
					vTextTitle.setText(mTitle);
				}else{
					vTextTitle.setVisibility(View.GONE);
				}
				
				if(mContent != null){
					vTextContent.setText(mContent);
				}else{
					vTextContent.setVisibility(View.GONE);
				}
				
				// A custom view also left-aligns the title with 32 dp left padding and 16 dp top
				// and bottom padding, and recolors the OK text. removeAllViews clears the
				// container so only this view is shown.
				if(vCustomView != null){
					vView.setVisibility(View.VISIBLE);
					vView.removeAllViews();
					vView.addView(vCustomView);
					
					vTextTitle.setGravity(Gravity.LEFT);
					int dp32 = SystemUtil.dip2px(mContext, 32);
					int dp16 = SystemUtil.dip2px(mContext, 16);
					vTextTitle.setPadding(dp32, dp16, 0, dp16);
				    vOKButton.setTextColor(ContextCompat.getColor(mContext,R.color.black0));
				}else{
					vView.setVisibility(View.GONE);
				}
				
				if(mOKButtonText != null){
					vOKButton.setText(mOKButtonText);
					vOKButton.setGravity(Gravity.CENTER);
				}else{
					vOKButton.setVisibility(View.GONE);
				}
				
				if(mCancelButtonText != null){
					vCancelButton.setText(mCancelButtonText);
					vCancelButton.setGravity(Gravity.CENTER);
				}else{
					vCancelButton.setVisibility(View.GONE);
				}

		// A supplied listener replaces the default dismiss, so it must close the dialog itself, as
		// RollDialog's OK handlers do.
		if(mOkBtnClicklistener != null){
			vOKButton.setOnClickListener(mOkBtnClicklistener);
		}else{
			vOKButton.setOnClickListener(buttonDefaultClick);
		}
		
		if(mCancelBtnClicklistener != null){
			vCancelButton.setOnClickListener(mCancelBtnClicklistener);
		}else{
			vCancelButton.setOnClickListener(buttonDefaultClick);
		}

	}
	
	
	
	

	/**
	 * Ignores null. Only the text changes, not the visibility chosen in onCreate, so a title
	 * hidden there stays hidden.
	 */
	public void setDailogTitle(String text) {
		if(text != null){
			vTextTitle.setText(text);
		}
	}

	public void setDailogContext(String text) {
		if(text != null){
			vTextContent.setText(text);
		}
	}

	public void setDailogOKStr(String text) {
		if(text != null){
			vOKButton.setText(text);
		}
	}

	public void setDailogCancelStr(String text) {
		if(text != null){
			vCancelButton.setText(text);
		}
	}



	/**
	 * Takes effect only if called before onCreate runs, because that is where the button is wired.
	 */
	public void setOkBtnClicklistener(View.OnClickListener okBtnClicklistener) {
		this.mOkBtnClicklistener = okBtnClicklistener;
	}

	public void setCancelBtnClicklistener(View.OnClickListener cancelBtnClicklistener) {
		this.mCancelBtnClicklistener = cancelBtnClicklistener;
	}
	
	
	/**
	 * 默认为取消Button
	 */
	private View.OnClickListener buttonDefaultClick = new View.OnClickListener() {
		// Default for both buttons: close the dialog.
		public void onClick(View v) {
			dismiss();
		}
	};

	@Override
	protected void onStop() {
		// Only logs a debug line when the dialog stops.
		Logger.d("TAG" , "+++++++++++++++++++++++++++");
	}
	
	
}
