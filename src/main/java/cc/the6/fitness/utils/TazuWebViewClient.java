/*
 * Takes over every link navigation in a WebView: it decodes and strips the URL, then hands it to
 * the WebViewListener, opens it in an external app, or resolves it through NormalManager.qrInfo
 * and starts the intent PublicFunction.getIntent builds from the reply. After each page load, it
 * notifies the listener and injects script so that tapping any img passes its src to
 * openSingleImage on the page's SahuanJs object.
 */
package cc.the6.fitness.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.request.ContentListener;

import cn.yohoutils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class TazuWebViewClient extends WebViewClient {

    private Activity mActivity;
    private WebViewListener mWebViewListener;

    public TazuWebViewClient(Activity activity, WebViewListener webViewListener) {
        mActivity = activity;
        mWebViewListener = webViewListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Decoding first lets the "#", "about:" and keyword checks below see plain text. If
        // decoding fails, for example on a "%" that two hex digits do not follow, the raw url is
        // used.
        if (url != null) {
            try {
                // Decoding first lets the "#", "about:" and keyword checks below see plain text.
                // If decoding fails, for example on a "%" that two hex digits do not follow, the
                // raw url is used.
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                e1.printStackTrace();
            }

            // Removes every "#" and "about:"; neither pattern has regex metacharacters, so
            // replaceAll acts as a literal replace. An input such as "about:#" becomes empty and
            // is consumed with no action.
            url = url.replaceAll("#", "");
            url = url.replaceAll("about:", "");
            if (StringUtil.isEmpty(url)) {
                return true;
            }

            // With a listener set, every url without "liaocheng" goes to it, so a link like
            // "a.pdf" reaches the listener, not the browser. The feedback branch is reached only
            // for urls that contain both "liaocheng" and "content/feedback". The document check
            // and the QR lookup apply to any url the listener branches do not take, including
            // every url when no listener is set.
            if (mWebViewListener != null && !url.contains("liaocheng")) {
                mWebViewListener.shouldOverrideUrlLoading(view, url);
            } else if (mWebViewListener != null && url.contains("content/feedback")) {
                mWebViewListener.shouldOverrideUrlLoading(view, url);
            } else if (isOpenInBrowser(url)) {
                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(i);
            } else {
                getQRInfo(url);
            }

        }

        // Returning true tells the WebView not to load the url itself, whichever branch ran.
        return true;
    }


    /**
     * Case-insensitive suffix match on common document extensions, plus any Google Drive link. A
     * query after the extension, as in "x.pdf?a=1", does not match.
     */
    private boolean isOpenInBrowser(String url) {
        final String TYPE_PDF = ".pdf";
        final String TYPE_DOC = ".doc";
        final String TYPE_DOCX = ".docx";
        final String TYPE_PPT = ".ppt";
        final String TYPE_PPTX = ".pptx";
        final String TYPE_XLS = ".xls";
        final String TYPE_XLSX = ".xlsx";
        final String TYPE_GOOGLE = "drive.google.com";
        String link = url.toLowerCase();
        if (link.endsWith(TYPE_PDF) || link.endsWith(TYPE_DOC) || link
                .endsWith(TYPE_DOCX) || link.endsWith(TYPE_PPT) ||
                link.endsWith(TYPE_PPTX) || link.endsWith(TYPE_XLS) || link
                .endsWith(TYPE_XLSX) || link.contains(TYPE_GOOGLE))
            return true;
        else
            return false;

    }


    /**
     * The loading dialog is made in onPreExecute and kept in the anonymous listener. It is
     * dismissed after navigation on success, or after the error toast. The null checks cover a
     * callback that arrives without onPreExecute having run.
     */
    private void getQRInfo(final String cardContent) {
        NormalManager.instance().qrInfo(cardContent, new ContentListener<JSONObject>() {

            private Dialog vLoadingDialog = null;

            @Override
            public void onSuccess(JSONObject result) {
                qrCodeGoto(result);
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String error) {
                UIUtil.showShortMessage(error);
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
            }

            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(mActivity);
            }
        });
    }

    /**
     * A null intent leads to no navigation, and any exception from building or starting it is only
     * printed.
     */
    private void qrCodeGoto(JSONObject qrInfo) {

        try {

            Intent qrIntent = PublicFunction.getIntent(mActivity, qrInfo);
            if (qrIntent != null) {
                mActivity.startActivity(qrIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is notified before the image-click script is injected into the loaded page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (mWebViewListener != null) {
            mWebViewListener.onFinished(view, url);
        }
        // 页面加载完成后为图片添加点击事件
        view.loadUrl(
                "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {  objs[i].onclick=function()      {          window.SahuanJs.openSingleImage(this.src);      }  }})()");
        super.onPageFinished(view, url);
    }

    /**
     * Receives the decoded, stripped url for the links routed to it, and each page-finished event.
     */
    public interface WebViewListener {

        void shouldOverrideUrlLoading(WebView view, String url);

        void onFinished(WebView webView, String url);
    }

}
