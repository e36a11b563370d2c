/*
 * Starts WXEntryActivity through Robolectric with a fake IWXAPI whose handleIntent hands a
 * prepared SendAuth.Resp straight to the activity's handler. It then checks what the activity
 * leaves behind: the token URL under "wxurl" in ECPApplication.mHashMap, a toast, and whether it
 * finishes. The success test goes on to call UserManager.thirdLogin twice with one union id, with
 * a logout between, and expects the same user id both times.
 */
package cc.the6.fitness.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.module.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        // mWXApi is static, so without this the fake would keep answering for every later test in
        // the process.
        ECPApplication.mWXApi = null;
    }

    /**
     * Job 10: WeChat's sign-in answer leaves LoginActivity the token URL (not fetched here); the
     * server's third-party login, called as LoginActivity calls it, signs the same WeChat user in again.
     */
    @Test
    public void weChatAnswerGivesTokenUrlAndThirdLoginSignsIn() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode1";
        // The fake delivers resp while the activity is being set up, so its effects can be
        // asserted as soon as answer returns.
        WXEntryActivity activity = answer(resp);
        // The code wxcode1 from the answer lands in the code parameter of the token URL; the URL
        // is only stored, not requested.
        assertEquals("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
                        + "&secret=YOUR_WX_APP_SECRET&code=wxcode1&grant_type=authorization_code",
                ECPApplication.mHashMap.get("wxurl"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // what LoginActivity makes of the token answer: type 4 "wechat", expires_in 7200 s in ms
        String unionId = "union" + TestEnv.newMobile();
        User first = thirdLogin(unionId);
        assertFalse(first.getId().isEmpty());
        assertFalse(first.getSessionCode().isEmpty());
        // Saving the login and reading it back checks that the stored user keeps the id the server
        // gave.
        ConfigManager.setUser(first, true);
        assertEquals(first.getId(), ConfigManager.getUser().getId());
        ConfigManager.logout(null);
        // After logout, the same union id must yield the first id again, so a repeat WeChat
        // sign-in finds the existing account instead of creating another.
        assertEquals(first.getId(), thirdLogin(unionId).getId());
    }

    /** A cancelled sign-in leaves no token URL. */
    @Test
    public void cancelledAnswerLeavesNoUrl() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(resp);
        // A cancel error code stores no URL and shows its own toast instead.
        assertFalse(ECPApplication.mHashMap.containsKey("wxurl"));
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
    }

    /** Starts WXEntryActivity as WeChat does; the WeChat API hands it the answer. */
    private static WXEntryActivity answer(final BaseResp resp) {
        // handleIntent calls onResp synchronously with the prepared answer, which is what lets the
        // asserts run right after setup; the other methods only return fixed values.
        ECPApplication.mWXApi = new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    private static User thirdLogin(String unionId) throws Exception {
        TestEnv.Answer<User> user = new TestEnv.Answer<User>();
        UserManager.instance().thirdLogin("wechat", "token1", unionId, "openid1", "7200000", user);
        // thirdLogin reports through the Answer callback; await hands its result back so the
        // asserts can run in line.
        return user.await();
    }
}
