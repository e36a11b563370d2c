/*
 * Exposes Java methods to JavaScript in a WebView through @JavascriptInterface. It relays page
 * calls to a host-supplied WebCallBack, to PicShowActivity for viewing images, or to NormalManager
 * for requests. Most actions do nothing until the host calls setCallBack. Image lists reach
 * PicShowActivity through the shared ECPApplication.mHashMap under the keys "list" and "index".
 */
package cc.the6.fitness.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.ui.PicShowActivity;

import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

	private Context mContext;
	private WebCallBack mWebCallBack;
	/**
	 * Built in the constructor with the no-argument Handler constructor, so it posts to the looper
	 * of the thread that created this object, which should therefore be the UI thread.
	 */
	private Handler mHandler = null;

	public WebAppInterface(Context c) {
		mContext = c;
		mHandler = new Handler();
	}

	public void setCallBack(WebCallBack callback) {
		this.mWebCallBack = callback;
	}

	@JavascriptInterface
	public void gotoLogin() {
	}

	@JavascriptInterface
	public void returnBack() {
		if (mWebCallBack != null) {
			mWebCallBack.back();
		}
	}

	@JavascriptInterface
	public void callHandler(String methodName, String args, String callback) {
		if (methodName.equals("lotteryBox") && mWebCallBack != null) {
			// 弹出评论框
			mWebCallBack.showCommentBox(args);
		}

		if (methodName.equals("addressBox") && mWebCallBack != null) {
			// 弹出地址选择框
			mWebCallBack.showAddressBox(args);
		}

		if (methodName.equals("returnBack")) {
			// 返回
			returnBack();
		}

		if (methodName.equals("gotoLogin")) {

			gotoLogin();

		}
		if (methodName.equals("hideMenu")) {

			hideMenu();

		}
		if (methodName.equals("showToast")) {

			showToast(args);

		}
		if (methodName.equals("openImage")) {
			openSingleImage(args);
		}
	}

	/**
	 * Gallery filled by addImage and read by openImage. It starts null, is created on the first
	 * add and is never cleared, so URLs from earlier pages stay in it.
	 */
	List<String> imgs = null;

	@JavascriptInterface
	public void showToast(String toast) {
		if (!StringUtil.isEmpty(toast))
			UIUtil.showShortMessage(toast);

	}

	@JavascriptInterface
	public void addImage(String imgUrl) {
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		if (!StringUtil.isEmpty(imgUrl)) {
			imgs.add(imgUrl);
		}
	}

	@JavascriptInterface
	public void openImage(int index) {
		Intent intent = new Intent();
		ECPApplication.mHashMap.put("list", imgs);
		ECPApplication.mHashMap.put("index", index);
		intent.setClass(mContext, PicShowActivity.class);
		mContext.startActivity(intent);
	}

	/** show bigger image **/
	@JavascriptInterface
	public void openSingleImage(String img) {
		Intent intent = new Intent();
		// A local one-item list shadows the imgs field, so the gathered gallery is left untouched
		// and the viewer opens at position 0.
		List<String> imgs = new ArrayList<String>();
		imgs.add(img);
		ECPApplication.mHashMap.put("list", imgs);
		ECPApplication.mHashMap.put("index", 0);
		intent.setClass(mContext, PicShowActivity.class);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void ShareArgs(final String shareTitle, final String shareUrl, final String shareDesc,
			final String shareImg) {
		if (mWebCallBack != null) {
			// the page calls on the WebView's bridge thread, and the callback touches views
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebCallBack.shareCallBack(shareTitle, shareUrl, shareDesc, shareImg);
				}
			});
		}
	}

	@JavascriptInterface
	public void hideMenu() {
		if (mWebCallBack != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebCallBack.hideMenu();
				}
			});
		}
	}

	private void postCallBack(final String callback, final String jo) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Builds a javascript: URL that calls the named page function with the raw text as
				// its argument, e.g. callback "done" and result {"ok":1} give
				// javascript:done({"ok":1}). Callers check mWebCallBack before calling this.
				mWebCallBack.webCallBack("javascript:" + callback + "(" + jo
						+ ")");

			}
		});
	}

	@JavascriptInterface
	public void request(String methodName) {

		request(methodName, null, null);

	}

	@JavascriptInterface
	public void request(String methodName, String parmars) {

		request(methodName, parmars, null);

	}

	@JavascriptInterface
	public void request(String methodName, String parmars, final String callback) {

		NormalManager.instance().request(methodName, parmars,
				new ContentListener<String>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onSuccess(final String result) {
						// The raw response goes to the page only when a callback name was given.
						// Separately, a top-level "message" field is shown as a toast, and a
						// non-JSON result only prints a stack trace.
						if (mWebCallBack != null) {
							if (!StringUtil.isEmpty(callback)) {
								postCallBack(callback, result);
							}
						}
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.has("message")) {
								showToast(jo.optString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String msg) {
						// Wraps the error so the page always receives an object, e.g. msg
						// "timeout" becomes {"message":"timeout"}. The same text is also toasted.
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("message", msg);
						JSONObject jo = new JSONObject(data);
						if (mWebCallBack != null) {
							if (!StringUtil.isEmpty(callback)) {
								postCallBack(callback, jo.toString());
							}
						}
						showToast(msg);

					}
				});
	}

	public interface WebCallBack {
		void showCommentBox(String args);

		void showAddressBox(String args);

		void back();

		void shareCallBack(String shareTitle, String shareUrl,
				String shareDesc, String shareImg);

		void hideMenu();

		void webCallBack(String rs);

	}
}
