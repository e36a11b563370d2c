/*
 * Receives the results the WeChat SDK delivers back after a login or share request and turns them
 * into a short toast. For a successful login it also builds an access-token request URL and stores
 * it in a shared application map. onCreate makes sure the shared API object exists and is
 * registered, then passes the launching intent to it with this activity as handler, which leads to
 * onReq or onResp. onResp always finishes the activity, so each instance handles one response; the
 * layout hooks are empty.
 */
package cc.the6.fitness.wxapi;

import android.os.Bundle;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.ui.BaseActivity;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    private static final String WEIXIN_APP_ID = "YOUR_WX_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WX_APP_SECRET";

    // Response types: 1 = authorization (login), 2 = message sent to WeChat (share)
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    public WXEntryActivity() {
        super(R.layout.activity_login, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created lazily and shared through a static application field, so
        // creation and registration happen here only if no other code has done them first.
        if (ECPApplication.mWXApi == null) {
            ECPApplication.mWXApi = WXAPIFactory.createWXAPI(
                    getApplicationContext(),
                    WEIXIN_APP_ID, false);
            ECPApplication.mWXApi.registerApp(WEIXIN_APP_ID);
        }
        ECPApplication.mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void init() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        String message = "分享成功";
        // The error code is checked first, and only ERR_OK looks at the response type. An OK
        // response of another type keeps the initial text, and any code other than these three
        // gets the unknown-error text.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                message = "授权失败";
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // A login response is read as SendAuth.Resp to get its one-time code,
                        // which goes into the token URL with the app id and secret. The URL is
                        // stored under "wxurl" for other code to use; no request is made here.
                        String code = ((SendAuth.Resp) baseResp).code;
                        StringBuilder sb = new StringBuilder();
                        sb.append("https://api.weixin.qq.com/sns/oauth2/access_token?appid=");
                        sb.append(WEIXIN_APP_ID);
                        sb.append("&secret=");
                        sb.append(WEIXIN_APP_SECRET);
                        sb.append("&code=");
                        sb.append(code);
                        sb.append("&grant_type=authorization_code");
                        ECPApplication.mHashMap.put("wxurl", sb.toString());
                        message = "登录成功";
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        message = "分享成功";
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                message = "用户取消";
                break;
            default:
                message = "未知错误";
        }
        if (!StringUtil.isEmpty(message)) {
            UIUtil.showShortMessage(message);
        }
        // Runs for every response, so the activity closes whatever the result.
        finish();
    }
}
