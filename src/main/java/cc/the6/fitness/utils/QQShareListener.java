/*
 * Receives the outcome of a share through the Tencent QQ SDK: errors and cancellation are shown to
 * the user as short messages, and a completed share only logs its response.
 */
package cc.the6.fitness.utils;

import cn.yohoutils.Logger;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQShareListener implements IUiListener{

	@Override
	public void onError(UiError e) {
		UIUtil.showShortMessage(e.errorMessage);
	}

	@Override
	public void onComplete(Object response) {
		// The cast assumes the SDK passes a JSONObject or null; any other type throws
		// ClassCastException.
		JSONObject jo = (JSONObject) response;
		if (jo != null) {
			Logger.d("sss", "sss==" + jo.toString());
		}
	}

	@Override
	public void onCancel() {
		UIUtil.showShortMessage("用户取消分享");
	}

}
