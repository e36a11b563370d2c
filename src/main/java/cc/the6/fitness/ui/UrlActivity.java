/*
 * Shows web content in a WebView, chosen by the launching intent: a "url" extra is loaded
 * directly, an "info" extra is rendered as HTML, and an "id" extra fetches an article whose share
 * info and content or link are then displayed. Pages reach native code through a WebAppInterface
 * registered as "SahuanJs". Through it a page can load another URL, close the screen, hide the
 * share icon, or supply share data; that data is kept in mShareJson while its image downloads into
 * mPath. The share button reads those two fields, pull-to-refresh reloads the page, and the
 * WebChromeClient sets the title, stops the spinner at full progress and turns JS alert and
 * confirm into a custom dialog. setListeners and init use the views found in findViews.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.ImageUrlUtil;
import cc.the6.fitness.utils.NetworkManager;
import cc.the6.fitness.utils.PublicFunction;
import cc.the6.fitness.utils.ShareUtil;
import cc.the6.fitness.utils.TazuWebViewClient;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.utils.WebAppInterface;

import cn.yohoutils.SafetyUtil;
import cn.yohoutils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * 输入链接地址进入的页面
	 */
public class UrlActivity extends BaseActivity {
		private ImageView vBack,vShare;
		private TextView vTitle;
		private WebView vWebView;
		private String mID;
		private SwipeRefreshLayout vSwipeRefreshLayout;
		/**
		 * Stays null until a JS share callback or the article's share_info fills it, and the share
		 * button does nothing while it is null.
		 */
		private JSONObject mShareJson ;
		/**
		 * Set asynchronously when the image download succeeds, so it can still be null if the user
		 * opens the share dialog before the download finishes.
		 */
		private String mPath;//分享的图片

		public UrlActivity() {
			// The layout is handed to BaseActivity, which is expected to inflate it.
			super(R.layout.activity_url);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void findViews() {
			vBack = (ImageView) findViewById(R.id.back);
			vTitle = (TextView) findViewById(R.id.title);
			vShare = (ImageView) findViewById(R.id.ic_share);					
			vWebView = (WebView) findViewById(R.id.web_view);
			vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		}

		@Override
		protected void setListeners() {

			vBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The spinner started by the pull is cleared later by onProgressChanged at 100
					// or by the TazuWebViewClient onFinished callback.
					vWebView.reload();
				}
			});
			vShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mShareJson != null) {
						new ShareUtil(UrlActivity.this).showShareDialog(UrlActivity.this, mShareJson, mPath);
					}
				}
			});
		}

		@Override
		protected void init() {
			// 支持H5的响应
			WebSettings webSetting = vWebView.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setLoadWithOverviewMode(true);
			// With a data connection, pages load with normal caching; without one, cached copies
			// are preferred even if stale, so previously seen pages can still open offline.
			if (NetworkManager.instance().isDataUp())
				webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
			else
				webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// 是否允许JS自动打开窗口
			webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
			// 是否支持文件访问
			webSetting.setAllowFileAccess(true);
			webSetting.setBuiltInZoomControls(false);
			// The chrome client is installed before any load, so titles, progress and JS dialogs
			// are handled from the first page.
			vWebView.setWebChromeClient(mWebChromeClient);
			//js调用安卓
			WebAppInterface mWebAppInterface = new WebAppInterface(this);
			mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {
				@Override
				public void webCallBack(String jsUrl) {
					// Lets the page ask for another URL to be loaded in this same WebView.
					vWebView.loadUrl(jsUrl);
				}
				//分享
				@Override
				public void shareCallBack(String title, String content, String desc, String img_url) {
					// Each call replaces any earlier share data, and the "url" key gets the
					// content argument as the link to open.
					mShareJson = new JSONObject();
					try {
						mShareJson.put("url", content);//点击进入的地址
						mShareJson.put("image", img_url);
						mShareJson.put("title", title);
						mShareJson.put("desc", desc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!StringUtil.isEmpty(mShareJson.toString()))
						vShare.setVisibility(View.VISIBLE);
					String img = SafetyUtil.encryptStringToMd5(img_url, "32");
					String url=ImageUrlUtil.get320Url(img_url);
					NormalManager.instance().downLoadFile(
						url, ConfigManager.IMG_PATH,"Url_" + img + ".ecpjpg", new ContentListener<String>() {
							@Override
							public void onPreExecute() {}
							@Override
							public void onSuccess(String t) {
								mPath = t;
							}
							@Override
							public void onError(String msg) {}
						});
				}
				@Override
				public void hideMenu() {
					vShare.setVisibility(View.GONE);
				}
				@Override
				public void showCommentBox(String data) {}
				@Override
				public void showAddressBox(String data) {}
				@Override
				public void back() {
					finish();
				}
			});
			// The interface must be registered before the page loads for its scripts to see the
			// "SahuanJs" object.
			vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");
			
			Intent intent = getIntent();
			if (intent.hasExtra("url")) {
				String mUrl = intent.getStringExtra("url");
				// Only URLs containing "liaocheng" get the custom client that intercepts links;
				// other URLs keep the WebView's default link handling.
				if (mUrl != null && mUrl.contains("liaocheng")) {
					vWebView.setWebViewClient(new TazuWebViewClient(this,
							new TazuWebViewClient.WebViewListener() {

								@Override
								public void onFinished(WebView view, String url) {
									vSwipeRefreshLayout.setRefreshing(false);
								}

								@Override
								public void shouldOverrideUrlLoading(WebView view, String url) {
									//处理电话
									if (url.startsWith("tel:")) {
										// tel: links open the dialer instead of being loaded in
										// the page.
										startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
									}else if (url.startsWith("mailto:")) {
										//处理邮箱
										Intent data = new Intent(Intent.ACTION_SENDTO);
										data.setData(Uri.parse(url));							
										// The mail subject is whatever title the page currently
										// shows.
										data.putExtra(Intent.EXTRA_SUBJECT, vTitle.getText().toString());
										UrlActivity.this.startActivity(data);
									}else{
										// Every other intercepted URL is sent to the QR lookup,
										// which may open a native screen instead.
										getQRInfo(url);
									}
								}

							}));
				}
				vWebView.loadUrl(mUrl);
			} else if (intent.hasExtra("info")) {
				String content = intent.getStringExtra("info");
				vWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			} else if (intent.hasExtra("id")) {
				// mID is kept because showDetail uses it to name the downloaded share image.
				mID = intent.getStringExtra("id"); // 文章的具体信息
				getDetail(mID);
			}
		}

		private void getDetail(String id) {
			NormalManager.instance().getArticleDetail(id,
					new ContentListener<JSONObject>() {
						Dialog vLoadingDialog = null;
						@Override
						public void onPreExecute() {
							// The spinner shows while the request runs and is cleared on both
							// success and error.
							vSwipeRefreshLayout.setRefreshing(true);
						}
						@Override
						public void onSuccess(JSONObject jo) {
							showDetail(jo);
							if (vLoadingDialog != null)
								vLoadingDialog.dismiss();
							vSwipeRefreshLayout.setRefreshing(false);
						}
						@Override
						public void onError(String msg) {
							if (vLoadingDialog != null)
								vLoadingDialog.dismiss();
							vSwipeRefreshLayout.setRefreshing(false);
						}
					});
		}


		/** 文章的具体信息 */
		private void showDetail(JSONObject jo) {
			// 现将JSONObject取出来
			mShareJson = jo.optJSONObject("share_info");
			// If the response has no share_info, mShareJson becomes null, so the share button does
			// nothing. Otherwise the share image is cached under a file name built from the
			// article id.
			if(mShareJson!=null){
				String imageUrl = mShareJson.optString("image");
				NormalManager.instance().downLoadFile(
						imageUrl, ConfigManager.IMG_PATH,"url_"+mID+".ecpjpg", new ContentListener<String>() {
							@Override
							public void onPreExecute() {}
							@Override
							public void onSuccess(String t) {
								mPath = t;
							}
							@Override
							public void onError(String msg) {}
						});
			}
			String content = jo.optString("content");
			String url = jo.optString("url");
			// A non-empty "url" takes priority, and the inline "content" HTML is used only when
			// there is no url.
			if (!StringUtil.isEmpty(url)){
				vWebView.loadUrl(url);
			}else{
				vWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
		}

		// 解析二维码,并跳转
		private void getQRInfo(String code) {
			NormalManager.instance().qrInfo(code,
					new ContentListener<JSONObject>() {
						Dialog vLoadingDialog = null;
						@Override
						public void onSuccess(JSONObject jo) {
							qrCodeGoto(jo);
							if (vLoadingDialog != null)
								vLoadingDialog.dismiss();
						}
						@Override
						public void onError(String msg) {
							UIUtil.showShortMessage(msg);
							if (vLoadingDialog != null)
								vLoadingDialog.dismiss();
						}
						@Override
						public void onPreExecute() {
							// The loading dialog covers the lookup and is dismissed on both
							// success and error.
							vLoadingDialog = DialogUtil.createLoadingDialog(UrlActivity.this);
						}
					});
		}

		// 二维码解析之后的跳转
		private void qrCodeGoto(JSONObject jo) {
			try {
				// PublicFunction builds the target screen from the response. A null intent means
				// nothing is opened, and any exception is only logged.
				Intent intent = PublicFunction.getIntent(getApplicationContext(), jo);						
				if (intent != null)
					startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 处理javaScript的对话框
		 */
		WebChromeClient mWebChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Empty titles, and titles that are really addresses such as "about:blank" or
				// "http:…", are replaced by "Detail".
				if (StringUtil.isEmpty(title) || title.startsWith("http:") || title.startsWith("about"))
					 title = "Detail";
				vTitle.setText(title);
			}

			// 页面加载完成后停止下拉刷新
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100)
					vSwipeRefreshLayout.setRefreshing(false);
			}

			// 处理javascript中的alert
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// 显示网页中的对话框
				showWebViewDialog(message, result, 1);
				// Returning true tells the WebView the app shows the dialog itself. The page's
				// script then waits until the JsResult is confirmed or cancelled.
				return true;
			}

			// 处理javascript中的confirm
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				// A JS confirm gets the same dialog; Cancel makes confirm() return false to the
				// page and OK makes it return true.
				showWebViewDialog(message, result, 0);
				return true;
			}
		};

		/**
		 * Every path out of the dialog must dismiss it and resolve the JsResult, or the page's
		 * script stays blocked.
		 */
		private void showWebViewDialog(String message, final JsResult result, int type) {
			View view = View.inflate(getApplicationContext(), R.layout.view_web_alert, null);
			final DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
			dialogUtil.showCustomDialog(this, view);
			// This is the dialog that showCustomDialog created just above.
			final Dialog dialog = dialogUtil.getCurDialog();

			TextView vContent = (TextView) view.findViewById(R.id.content);
			vContent.setText(message);

			TextView vCancel = (TextView) view.findViewById(R.id.cancel);
			TextView vOK = (TextView) view.findViewById(R.id.ok);
			vCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					result.cancel();
				}
			});
			vOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					result.confirm();
				}
			});
		}
		
	}
