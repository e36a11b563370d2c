/*
 * Builds the app's dialogs. The instance methods wrap a given view in a styled Dialog, either
 * centred at three quarters of the screen width or full width at the top. Each one keeps the
 * dialog it shows so callers can fetch it through getCurDialog and dismiss it. A static method
 * shows an animated loading dialog and reuses the one already visible for the same activity.
 */
package cc.the6.fitness.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;

public class DialogUtil {
	/***
	 *  vDialog: showCustomDialog()/showCategoryDialog()当前的弹出框
	 *  mLoadingDialog: 加载中的转圈弹框
	 */
	private Dialog vDialog = null;
	/**
	 * Static, so it is shared across every instance and every activity.
	 */
	private static Dialog mLoadingDialog = null;

	public DialogUtil(Context context) {
	}

	// 居中的自定义dialog
	public void showCustomDialog(Activity activity, View view) {
		vDialog = new Dialog(activity, R.style.DialogUtil);
		vDialog.setContentView(view);
		WindowManager.LayoutParams layoutParams = vDialog.getWindow().getAttributes();
		// With a SCREEN_W of 1080, the dialog is 810 pixels wide.
		layoutParams.width = (int) (ECPApplication.SCREEN_W * .75);
		layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		vDialog.getWindow().setAttributes(layoutParams);
		Window window = vDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.order_qr_style);
		vDialog.show();
	}
	//分类的dialog
	public void showCategoryDialog(Activity activity, View view) {
		vDialog = new Dialog(activity, R.style.DialogUtil);
		vDialog.setContentView(view);
		WindowManager.LayoutParams layoutParams = vDialog.getWindow().getAttributes();
		layoutParams.width = ECPApplication.SCREEN_W;
		layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		vDialog.getWindow().setAttributes(layoutParams);
		Window window = vDialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setWindowAnimations(R.style.category_style);
		vDialog.show();
	}
	
	/**
	 * Returns null before any show call, and otherwise the dialog from the most recent call.
	 */
	public Dialog getCurDialog() {
		return vDialog;
	}
	
	public static Dialog createLoadingDialog(Activity context) {
		// 只复用同一个界面正在显示的加载框
		if (mLoadingDialog != null && mLoadingDialog.isShowing() && mLoadingDialog.getOwnerActivity() == context) {
			return mLoadingDialog;
		}
		mLoadingDialog = new Dialog(context, R.style.loading_dialog);
		mLoadingDialog.setOwnerActivity(context);
		mLoadingDialog.setContentView(R.layout.view_loading_dialog);
		// 获取ImageView上的动画背景
		ImageView vImg = (ImageView) mLoadingDialog.findViewById(R.id.loading_bg);
		// The cast requires the loading_bg ImageView's drawable to be an AnimationDrawable,
		// otherwise it throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) vImg.getDrawable();
		// 开始动画
		animationDrawable.start();
		mLoadingDialog.show();
		return mLoadingDialog;
	}

}
