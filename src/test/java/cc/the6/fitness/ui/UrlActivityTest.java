/*
 * Robolectric tests of UrlActivity, the screen that shows a web page in a WebView. page() calls
 * the page's SahuanJs bridge the way a script would: on a separate thread, only for methods marked
 * @JavascriptInterface, then drains the main looper. tapLink() sends a URL through the WebView's
 * client, which must claim it, and returns the next screen started. The tests cover the bridge's
 * toast, request, share and image calls, and how a link is routed by its kind. They also cover an
 * article loaded by id alone, refresh ending on full progress, and the thumbnail sent to WeChat.
 */
package cc.the6.fitness.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.utils.ShareUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: web pages, their script bridge SahuanJs and the links that liaocheng pages intercept. */
@RunWith(RobolectricTestRunner.class)
public class UrlActivityTest {
    /**
     * All pages live on this local base, and the article paths under it are the ones the screen
     * intercepts.
     */
    private static final String BASE = "http://localhost:8090/";
    private static final String ARTICLE = BASE + "liaocheng/article/1";

    /**
     * Both are set by open() and used by every helper.
     */
    private UrlActivity mActivity;
    private WebView vWebView;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    private void open(Intent intent) {
        mActivity = Robolectric.buildActivity(UrlActivity.class, intent).setup().get();
        vWebView = (WebView) mActivity.findViewById(R.id.web_view);
    }

    private void open(String url) {
        open(new Intent(RuntimeEnvironment.getApplication(), UrlActivity.class).putExtra("url", url));
    }

    /**
     * Calls window.SahuanJs.name(args) as the page's script does: only a method marked for scripts,
     * on the WebView's own bridge thread; then lets the main thread run what it was handed.
     */
    private void page(final String name, final Object... args) throws Exception {
        // The bridge object registered under the name SahuanJs.
        final Object bridge = shadowOf(vWebView).getJavascriptInterface("SahuanJs");
        // Starts as "no such method" and is cleared only when a matching method is found. A name
        // with no marked method of that arity fails the test.
        final Throwable[] error = {new NoSuchMethodException(name)};
        final CountDownLatch done = new CountDownLatch(1);
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every public method with that name, arity and annotation is invoked, so
                    // overloads of the same arity would all run.
                    for (Method m : bridge.getClass().getMethods()) {
                        if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                                && m.isAnnotationPresent(JavascriptInterface.class)) {
                            error[0] = null;
                            m.invoke(bridge, args);
                        }
                    }
                } catch (InvocationTargetException e) {
                    // The bridge's own exception is unwrapped so that the assertion reports it.
                    error[0] = e.getCause();
                } catch (Exception e) {
                    error[0] = e;
                }
                done.countDown();
            }
        });
        // Blocks until the bridge thread has finished the call; the thread is then stopped.
        done.await();
        thread.quitSafely();
        if (error[0] != null) {
            throw new AssertionError("SahuanJs." + name, error[0]);
        }
        // Bridge methods hand work to the main thread, which runs here before the test looks at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a link as the WebView would: through the client, then waits for the screen it opens. */
    private Intent tapLink(String url) throws Exception {
        WebViewClient client = shadowOf(vWebView).getWebViewClient();
        // The client must claim the link, meaning the WebView itself does not load it.
        assertTrue(client.shouldOverrideUrlLoading(vWebView, url));
        final Intent[] next = new Intent[1];
        // The poll's result is not checked, so the caller gets null if no screen was started.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(mActivity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void pageLoadsAndItsScriptBridgeWorks() throws Exception {
        open(ARTICLE);
        // The url extra is loaded as it is, and scripts are enabled for the bridge.
        assertEquals(ARTICLE, shadowOf(vWebView).getLastLoadedUrl());
        assertTrue(vWebView.getSettings().getJavaScriptEnabled());

        page("showToast", "页面你好");
        assertEquals("页面你好", ShadowToast.getTextOfLatestToast());

        // a request to the server, its answer handed back to the page's callback and its message shown
        page("request", "common/feedback", "{\"content\":\"页面里的反馈\"}", "onDone");
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String last = shadowOf(vWebView).getLastLoadedUrl();
                return last.startsWith("javascript:onDone({") && last.contains("感谢您的反馈");
            }
        }));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        View vShare = mActivity.findViewById(R.id.ic_share);
        // The page's share arguments make the share icon visible.
        page("ShareArgs", "新手教练指南", ARTICLE, "第一节课", BASE + "img/article1.png");
        assertEquals(View.VISIBLE, vShare.getVisibility());
        // the icon opens the share sheet with the page's arguments
        vShare.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_lly).performClick();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the first share argument, then "|详情：", then the page URL on the clipboard.
        assertEquals("新手教练指南|详情：" + ARTICLE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page("hideMenu");
        assertEquals(View.GONE, vShare.getVisibility());

        // callHandler dispatches on its first argument: showToast shows the second argument, and
        // returnBack closes the screen.
        page("callHandler", "showToast", "来自callHandler", null);
        assertEquals("来自callHandler", ShadowToast.getTextOfLatestToast());
        page("callHandler", "returnBack", null, null);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void bridgeOpensOneOrSeveralPictures() throws Exception {
        open(ARTICLE);
        page("addImage", BASE + "img/a.png");
        page("addImage", BASE + "img/b.png");
        // Index 1 is the second of the two images added, so the viewer opens at "2/2".
        page("openImage", 1);
        PicShowActivity pics = TrainerData.start(mActivity, PicShowActivity.class);
        assertEquals("2/2", ((TextView) pics.findViewById(R.id.pager_index)).getText().toString());

        page("openSingleImage", BASE + "img/c.png");
        // The second image screen is built straight from the next intent. openSingleImage gives it
        // exactly one page.
        pics = Robolectric.buildActivity(PicShowActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) pics.findViewById(R.id.pic_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void tappedLinkOpensTheScreenTheServerNames() throws Exception {
        open(ARTICLE);
        // A movement link opens the movement detail, with the number at the end of the path as its
        // id.
        Intent movement = tapLink(BASE + "liaocheng/movement/3");
        assertEquals(MovementDetailActivity.class.getName(), movement.getComponent().getClassName());
        assertEquals("3", movement.getStringExtra("id"));

        Intent article = tapLink(BASE + "liaocheng/article/2");
        assertEquals("2", article.getStringExtra("id"));
        // An article link opens this screen again with only the id. The page URL is rebuilt from
        // that id and loaded asynchronously, hence the wait.
        open(article);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (BASE + "liaocheng/article/2").equals(shadowOf(vWebView).getLastLoadedUrl());
            }
        }));
    }

    @Test
    public void articleWithoutAddressShowsItsText() throws Exception {
        // Only an id is given. The screen then loads the article's text as data with a base URL
        // instead of loading an address.
        open(new Intent(RuntimeEnvironment.getApplication(), UrlActivity.class).putExtra("id", "s2"));
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vWebView).getLastLoadDataWithBaseURL() != null;
            }
        }));
        assertTrue(shadowOf(vWebView).getLastLoadDataWithBaseURL().data.contains("本周日凌晨系统维护一小时。"));
    }

    @Test
    public void linksOutsideTheArticlesGoByTheirKind() throws Exception {
        open(ARTICLE);
        // A tel: link dials. A file link with an upper-case .PDF extension opens in a viewer, so
        // the extension match ignores case.
        assertEquals(Intent.ACTION_DIAL, tapLink("tel:4001234567").getAction());
        assertEquals(Intent.ACTION_VIEW, tapLink(BASE + "liaocheng/files/plan.PDF").getAction());
        // Any other page under the base opens in a new UrlActivity with the link as its url.
        Intent page = tapLink(BASE + "page/about");
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + "page/about", page.getStringExtra("url"));

        // a link the server cannot read: its message is shown and nothing opens
        shadowOf(vWebView).getWebViewClient().shouldOverrideUrlLoading(vWebView, "weixin://dl/chat");
        TestEnv.await(TrainerData.toast("无法识别的链接"));
        // An unreadable link shows the message and opens nothing.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    /** A pull on a page that no link client watches: the spinner stops once the page has loaded again. */
    @Test
    public void refreshEndsWhenThePageHasLoaded() throws Exception {
        open(BASE + "page/about");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_container);
        // refresh() skips the gesture that would set the spinner, so it is set here by hand.
        swipe.setRefreshing(true);
        TrainerData.refresh(swipe);
        // The pull reloads the page once.
        assertEquals(1, shadowOf(vWebView).getReloadInvocations());
        // the page has loaded again, as the WebView reports it
        shadowOf(vWebView).getWebChromeClient().onProgressChanged(vWebView, 100);
        assertFalse(swipe.isRefreshing());
    }

    /** A link with a "%" that two hex digits do not follow opens as it is. */
    @Test
    public void linkWithAPercentSignThatIsNoEscapeOpensAsItIs() throws Exception {
        open(ARTICLE);
        // The link is passed on unchanged; "50%" is neither decoded nor rejected.
        Intent page = tapLink(BASE + "page/about?off=50%");
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + "page/about?off=50%", page.getStringExtra("url"));
    }

    /** A square photo shared to WeChat goes with a small thumbnail. */
    @Test
    public void squarePhotoSharedToWeChatGetsASmallThumbnail() throws Exception {
        open(ARTICLE);
        final SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        // The static WeChat API is replaced by a stub that records the request sent, and it is
        // reset in the finally block.
        ECPApplication.mWXApi = new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent[0] = (SendMessageToWX.Req) req;
                return true;
            }
        };
        try {
            // A 1200×1200 photo saved as JPEG at quality 90, far larger than the thumbnail allows.
            Bitmap photo = Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(200, 120, 60));
            File file = new File(mActivity.getCacheDir(), "square.jpg");
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            new ShareUtil(mActivity).showShareDialog(mActivity, "新手教练指南", "第一节课", ARTICLE,
                    file.getPath(), BASE + "img/article1.png", false);
            // The WeChat choice sends the request at once, so sent[0] is already set here.
            ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin_lly).performClick();
            byte[] thumb = sent[0].message.thumbData;
            // The thumbnail must stay within 32 KB and decode to at most 300 pixels wide.
            assertTrue(thumb.length <= 32 * 1024);
            assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth() <= 300);
        } finally {
            ECPApplication.mWXApi = null;
        }
    }
}
