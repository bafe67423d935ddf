/*
 * Robolectric tests of the shared screen and network code: top tips, the loading dialog,
 * permission alerts, HTTP against the JsSide server and a MockWebServer, WebViewActivity, AppTools
 * helpers and beauty config persistence. Requests go through call(), which attaches an Answer and
 * polls until onFinish has recorded a code. A tip is found as the last child of the window's decor
 * view, and assertAnswer removes it so the next check starts clean.
 */
package cn.zaltevel.social.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.R;
import cn.zaltevel.social.common.model.RequestModel;
import cn.zaltevel.social.rank.model.RankModel;
import cn.zaltevel.social.rn.TopMsgModule;
import cn.zaltevel.social.room.model.RoomInfoModel;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 (screen shell, TopMsg), 3 (HTTP), 15 (WebViewActivity), 32 (AppTools), and the rules of
 * Network's envelope and AppManager's beauty config.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /**
     * Background colours expected on tips: GREEN for success and RED for errors.
     */
    private static final int GREEN = 0xFF4CAF50, RED = 0xFFF44336;

    /** A screen with a right text button in its top bar (no screen of the app has one). */
    public static class Shell extends BaseActivity {
        boolean mRightClicked;

        @Override
        protected int getLayout() {
            return R.layout.activity_rank;
        }

        @Override
        public void setContentView(int layoutResID) {
            // After the layout is set, a TextView with id top_bar_right_btn is added next to the
            // title, so the mTopBarRightTextBtn checked below finds a view to show "保存" and to
            // click.
            super.setContentView(layoutResID);
            TextView right = new TextView(this);
            right.setId(R.id.top_bar_right_btn);
            ((ViewGroup) findViewById(R.id.top_bar_title).getParent()).addView(right);
        }

        @Override
        protected String getRightBarBtnText() {
            return "保存";
        }

        @Override
        protected void onClickTopBarRightBtn() {
            mRightClicked = true;
        }
    }

    @Test
    public void screenShellAndTopMsg() throws Exception {
        Activity main = JsSide.launch();
        TopMsgModule topMsg = JsSide.module("TopMsg");
        topMsg.showSuccess("已保存");
        // settle(0) still idles the main looper once, which lets the posted tip reach the window.
        JsSide.settle(0);
        assertTip(main, "已保存", GREEN);
        topMsg.showError("保存失败");
        JsSide.settle(0);
        assertTip(main, "保存失败", RED);

        WebViewActivity page = web("about:blank");
        assertEquals("网页", page.mTopBarTitle.getText().toString());
        page.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        page.dismissLoading();
        assertFalse(loading.isShowing());
        page.showSuccessTopTips("已关注");
        JsSide.settle(0);
        assertTip(page, "已关注", GREEN);

        // Only the first denied permission gets its alert.
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS}, new int[]{0, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // CAMERA is granted (0) and RECORD_AUDIO is the first denial, so only its microphone alert
        // shows and READ_CONTACTS is not reported.
        assertEquals("麦克风权限获取失败，请进入权限管理手动开启", alert());
        assertFalse(page.mPermissionAllow);
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        // READ_CONTACTS has no display name, so its raw permission string goes into the alert
        // text.
        assertEquals(Manifest.permission.READ_CONTACTS + "权限获取失败，请进入权限管理手动开启", alert());
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // A result with every permission granted sets mPermissionAllow back to true.
        assertTrue(page.mPermissionAllow);

        // Even after RESULT_OK is set, the back button is expected to leave RESULT_CANCELED.
        page.setResult(Activity.RESULT_OK);
        page.mTopBarBackBtn.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        assertEquals("保存", shell.mTopBarRightTextBtn.getText().toString());
        shell.mTopBarRightTextBtn.performClick();
        assertTrue(shell.mRightClicked);
    }

    @Test
    public void httpModelsAndErrorTips() throws Exception {
        JsSide.launch();
        JsSide.login(10001, "小鹿", 4, 5000);
        WebViewActivity page = web("about:blank");

        RequestModel request = request(page, "room/getInfo", RoomInfoModel.class, "uid", 10002);
        request.setShowLoading(true);
        // inFlight runs right after sending and before the looper is idled, so the loading dialog
        // is seen while it is showing; it is dismissed by the time the answer arrives.
        Answer info = call(request, false, () -> assertTrue(ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Code 0 means success, and the data is parsed into the given model class.
        assertEquals(0, (int) info.mCode);
        assertEquals("阿星", ((RoomInfoModel) info.mSuccess).getNickname());

        // The model class is applied to each element of a list result.
        Answer ranks = call(request(page, "rank/getModeratorTotalRankList", RankModel.class), false, null);
        assertTrue(((List<RankModel>) ranks.mSuccess).stream().anyMatch(rank -> rank.getNickname().equals("阿星")));

        // A POST answered with no data; the server knows the caller only by the login cookie.
        Answer config = call(request(page, "pk/setMyConfig", Object.class, "pkAccept", 0), true, null);
        assertEquals(0, (int) config.mCode);
        assertNull(config.mModel);

        // An unknown uid gets code 101 with its message and a red tip, and onSuccess is never
        // called.
        Answer missing = call(request(page, "room/getInfo", RoomInfoModel.class, "uid", 99), false, null);
        assertEquals(101, (int) missing.mCode);
        assertEquals("直播间不存在", missing.mMsg);
        assertNull(missing.mSuccess);
        assertTip(page, "直播间不存在", RED);
    }

    /** Network's envelope: -100 (silent), empty, non-JSON and incomplete bodies, no tips off a BaseActivity, transport failure. */
    @Test
    public void networkEnvelopeCodes() throws Exception {
        Activity main = JsSide.launch();
        WebViewActivity page = web("about:blank");
        MockWebServer server = new MockWebServer();
        // The five bodies are served in order, one for each assertAnswer. -100 shows no tip; the
        // empty, non-JSON and incomplete bodies give -10000 with the raw body as both message and
        // tip; code 7 is checked on main.
        String[] bodies = {"{\"errCode\":-100,\"errMsg\":\"静默\",\"data\":{}}", "", "oops", "{\"errCode\":0,\"data\":{}}",
                "{\"errCode\":7,\"errMsg\":\"主页\",\"data\":{}}"};
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body));
        server.start();
        String url = server.url("").toString().replaceAll("/$", "");
        AppManager.setAddr(url, url);
        try {
            assertAnswer(page, -100, "静默", null);
            // takeRequest returns the first request, which must carry version=1.0.0 as a query
            // parameter.
            assertEquals("1.0.0", server.takeRequest().getRequestUrl().queryParameter("version"));
            assertAnswer(page, -10000, "", "");
            assertAnswer(page, -10000, "oops", "oops");
            assertAnswer(page, -10000, bodies[3], bodies[3]);
            // main is not a BaseActivity, so code 7 keeps its message but shows no tip.
            assertAnswer(main, 7, "主页", null);
            server.shutdown();
            // Once the server is shut down, the transport failure is expected to map to -10000
            // with a fixed message that also shows as a tip.
            assertAnswer(page, -10000, "网络请求失败", "网络请求失败");
        } finally {
            // AppManager's address is restored to the JsSide server for later requests, even when
            // an assertion fails.
            AppManager.setAddr(JsSide.server().getUrl(), JsSide.server().getUrl());
        }
    }

    @Test
    public void webViewPage() throws Exception {
        JsSide.launch();
        String url = JsSide.server().getUrl() + "/share/10002";
        WebViewActivity page = web(url);
        WebView view = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("platform/2 version/1.0.0", view.getSettings().getUserAgentString());
        // The back button is expected to show the close icon on this page.
        assertEquals(R.drawable.top_bar_close, shadowOf(page.mTopBarBackBtn.getDrawable()).getCreatedFromResId());

        ProgressBar progress = page.findViewById(R.id.progress);
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        client.onPageStarted(view, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(view, 60);
        // A lower progress value that arrives later must not move the bar back, so it stays at 60.
        chrome.onProgressChanged(view, 30);
        assertEquals(60, progress.getProgress());
        chrome.onReceivedTitle(view, "阿星的直播间");
        assertEquals("阿星的直播间", page.mTopBarTitle.getText().toString());
        client.onPageFinished(view, url);
        assertEquals(View.GONE, progress.getVisibility());
        // A finished page hides the bar and resets it to 0.
        assertEquals(0, progress.getProgress());

        // With two history entries the first back press goes back in the WebView, and the second
        // finds no history and finishes the page.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(url + "#more");
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void appToolsUtilities() throws Exception {
        Activity main = JsSide.launch();
        File cache = main.getCacheDir();
        // The effect zip from the JsSide server is downloaded into the cache and unpacked. It must
        // hold config.json and a lottie/data.json of more than 100 bytes.
        File zip = AppTools.downloadFile(JsSide.server().getUrl() + "/effect/9.zip", cache + "/effect/9.zip");
        assertTrue(AppTools.unzipFile(zip, cache + "/effect/9"));
        assertTrue(new File(cache, "effect/9/config.json").isFile());
        assertTrue(new File(cache, "effect/9/lottie/data.json").length() > 100);
        // Nothing listens on port 1, so the download returns null instead of throwing.
        assertNull(AppTools.downloadFile("http://127.0.0.1:1/none.zip", cache + "/none.zip"));

        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        // A 400×200 bitmap compressed into 100×100 bounds keeps its 2:1 ratio, giving 100×50 as
        // JPEG.
        byte[] bytes = AppTools.compressImage(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, 100).toByteArray();
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, jpeg);
        assertEquals("100x50 image/jpeg", jpeg.outWidth + "x" + jpeg.outHeight + " " + jpeg.outMimeType);

        // External storage is mounted so that clearAllCache also reaches the external cache
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = new File(main.getExternalCacheDir(), "old.tmp");
        assertTrue(external.createNewFile());
        AppTools.clearAllCache();
        assertFalse(zip.exists());
        assertFalse(external.exists());

        AppTools.copyToClipboard("http://share/10002");
        assertEquals("http://share/10002", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        // Levels 2, 3, 26 and 29 each map to a different fixed colour.
        assertEquals(Color.parseColor("#99CC00"), AppTools.getLevelColor(2));
        assertEquals(Color.parseColor("#59DEB1"), AppTools.getLevelColor(3));
        assertEquals(Color.parseColor("#BC3368"), AppTools.getLevelColor(26));
        assertEquals(Color.parseColor("#8524E1"), AppTools.getLevelColor(29));

        assertTrue(AppTools.getFilterBitmap("langman").getWidth() > 0);
        // A known filter name yields a bitmap, and an unknown one yields null.
        assertNull(AppTools.getFilterBitmap("none"));
    }

    @Test
    public void beautyConfigRoundTrip() throws Exception {
        // These are the defaults before any save. Map.equals compares value types, so the ints
        // must be Integer and filterRadio must be Float.
        assertEquals(Map.of("type", 0, "beauty", 5, "white", 3, "ruddy", 2, "filter", "none", "filterRadio", 0.5f),
                AppManager.getBeatyConfig());
        AppManager.setBeautyConfig(1, 8, 6, 4, "langman", 0.7f);
        // A new application start reads the preferences back from disk.
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        AppManager.init(RuntimeEnvironment.getApplication());
        assertEquals(Map.of("type", 1, "beauty", 8, "white", 6, "ruddy", 4, "filter", "langman", "filterRadio", 0.7f),
                AppManager.getBeatyConfig());
    }

    /**
     * Records both callbacks. mCode stays null until onFinish, which is what call() polls for.
     */
    static class Answer extends Network.NetworkResponseListener<Object> {
        Object mSuccess, mModel;
        Integer mCode;
        String mMsg;

        @Override
        public void onSuccess(Object model) {
            mSuccess = model;
        }

        @Override
        public void onFinish(int errCode, String errMsg, Object model) {
            mCode = errCode;
            mMsg = errMsg;
            mModel = model;
        }
    }

    private static RequestModel request(Context context, String uri, Class model, Object... params) {
        RequestModel request = new RequestModel(context);
        request.setUri(uri);
        request.setModelClass(model);
        // params are name/value pairs, so an odd count makes params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) request.addParam((String) params[i], params[i + 1]);
        return request;
    }

    private static Answer call(RequestModel request, boolean post, Runnable inFlight) throws InterruptedException {
        Answer answer = new Answer();
        request.setResponseListener(answer);
        if (post) Network.post(request);
        else Network.get(request);
        if (inFlight != null) inFlight.run();
        JsSide.until(() -> answer.mCode != null);
        return answer;
    }

    /**
     * Each call consumes one queued body. The shown tip is removed so that tip() on the next call
     * sees only a new one.
     */
    private static void assertAnswer(Activity context, int code, String msg, String tip) throws InterruptedException {
        Answer answer = call(request(context, "test/envelope", Object.class), false, null);
        assertEquals(code, (int) answer.mCode);
        assertEquals(msg, answer.mMsg);
        assertNull(answer.mSuccess);
        assertNull(answer.mModel);
        TextView shown = tip(context);
        assertEquals(tip, shown == null ? null : shown.getText().toString());
        if (shown != null) ((ViewGroup) shown.getParent()).removeView(shown);
    }

    /** WebViewActivity as JavaScript opens it: Tools.startActivity with {url}. */
    private static WebViewActivity web(String url) throws Exception {
        WritableMap data = Arguments.createMap();
        data.putString("url", url);
        return (WebViewActivity) JsSide.open("cn.zaltevel.social.common.WebViewActivity", data);
    }

    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The top tip, the last view added to the window. */
    private static TextView tip(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A last child that is not a TextView means no tip is showing, and tip returns null.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }

    private static void assertTip(Activity activity, String text, int color) {
        assertEquals(text, tip(activity).getText().toString());
        // The tip background must be a ColorDrawable, and its colour identifies success or error.
        assertEquals(color, ((ColorDrawable) tip(activity).getBackground()).getColor());
    }
}
