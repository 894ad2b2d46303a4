package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.cloudGame.CloudGameSession;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.bridetra.platform.bean.NoticeItem;
import com.bridetra.platform.c.DbManager;
import com.bridetra.platform.c.DownloadDao;
import com.bridetra.platform.download.mode.DownloadRecord;
import com.bridetra.platform.download.mode.DownloadTask;
import com.bridetra.platform.download.utils.DownloadStatus;
import com.bridetra.platform.download.utils.DownloadStore;
import com.bridetra.platform.floatview.FloatView;
import com.bridetra.platform.listener.PlatformActionListener;
import com.bridetra.platform.model.BaseResponse;
import com.bridetra.platform.model.UploadConfigResponse;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.dialog.DialogManager;
import com.bridetra.platform.update.StatusCallback;
import com.bridetra.platform.util.SharedPrefs;
import com.bridetra.platform.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.OperationsHandler;
import standin.server.PlatformServer;
import standin.server.SdkSettings;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {
    private PlatformServer server;
    private OperationsHandler ops;
    private String base;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field f = DbManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        server = new PlatformServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSettings.pointAt(activity, server);
        BDPlatformPassportContext.getInstance().logout(activity);
        ops = server.operations;
        ops.registerApp("1001", "test-app-key");
        base = UrlConstants.serverUrl;
        UrlConstants.hotGameUrl = null;
        init();
    }

    @After
    public void tearDown() {
        CloudGameSession.accessToken = null;
        server.stop();
    }

    private void init() throws Exception {
        final AtomicReference<Object[]> r = new AtomicReference<Object[]>();
        BDGameSDK.init(activity, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, OperationsTest.<Void>into(r));
        await(new Check() {
            public boolean ok() {
                return r.get() != null;
            }
        });
        assertEquals(0, r.get()[0]);
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void await(Check c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.ok()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static <T> ICallback<T> into(final AtomicReference<Object[]> ref) {
        return new ICallback<T>() {
            @Override
            public void onCallback(int code, String desc, T data) {
                ref.set(new Object[]{code, desc, data});
            }
        };
    }

    private static Dialog shownDialog() throws Exception {
        await(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getId(activity, id));
    }

    /** the shown dialog holding the view with this id */
    private Dialog dialogWith(final String id) throws Exception {
        final Dialog[] found = {null};
        await(new Check() {
            public boolean ok() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && view(d, id) != null) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static JSONObject json(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    // 登录成功后上报登录状态 600（随后 601），再取公告 110：公告框（“下一条”）与登录广告 H5 及其 JS 桥
    @Test
    public void loginReportsStateThenShowsNoticesAndLoginAd() throws Exception {
        ops.hotGameUrl = "http://hot.example/games";
        ops.errorNotices = new JSONArray(Arrays.asList(json("title", "停服维护", "content", "<b>今晚</b>", "time", "2024-01-01"),
                json("title", "新区开放", "content", "明天", "time", "2024-01-02")));
        ops.actionNotices = new JSONArray(Arrays.asList(json("actiontype", "2", "actionnoticeurl", "http://ad.example/a")));
        server.accounts.addCloudGameToken("cloud-token-1", "bdcloud");
        com.baidu.operationsdk.BDGameSDK.getInstance(activity).pushCloudLogin("42", "10.0.0.1", "1001", "cloud-token-1");
        final AtomicReference<Object[]> login = new AtomicReference<Object[]>();
        BDGameSDK.login(activity, OperationsTest.<Void>into(login));
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        for (int i = 0; i < 300 && !screen.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        assertEquals(0, login.get()[0]);

        ListView list = (ListView) view(dialogWith("bd_lv_notice"), "bd_lv_notice");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新区开放", ((NoticeItem) list.getAdapter().getItem(1)).getText());
        String session = SharedPrefs.getInstance(activity).getString("91sessionId");
        assertEquals(BDGameSDK.getLoginUid(), ops.sessionUser(session));
        assertEquals(session, ops.requestsWithTag("110").get(0).getString("sessionid"));
        assertTrue(UrlConstants.downloadInSdk);
        assertEquals("http://hot.example/games", UrlConstants.hotGameUrl);

        Dialog h5 = dialogWith("wv_actionnotice_content");
        WebView ad = (WebView) view(h5, "wv_actionnotice_content");
        assertEquals("http://ad.example/a", shadowOf(ad).getLastLoadedUrl());
        // 只有公告站点的页面留在带 JS 桥的 WebView 里，其他站点交给浏览器
        assertFalse(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://ad.example/b"));
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://other.example/x"));
        assertEquals("http://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        DialogManager.getInstance().new WebJsBridge(activity).jumpToH5("http://ad.example/page");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DKContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://ad.example/page", started.getStringExtra("dk_operate_url"));
        assertFalse(h5.isShowing());
    }

    // 统计 104、上传配置 604（游戏无入口）；错误返回的 errorcode / errormsg 原样交给回调
    @Test
    public void reportsAndErrorResponse() throws Exception {
        final AtomicReference<Object[]> stat = new AtomicReference<Object[]>();
        BridetraSdk.getInstance().reportStatistics("s1", "login", "{}", OperationsTest.<BaseResponse>into(stat));
        ops.uploadConfig = json("flag", "1", "bucket", "logs");
        final AtomicReference<Object[]> config = new AtomicReference<Object[]>();
        BridetraSdk.getInstance().queryUploadConfig(OperationsTest.<BaseResponse>into(config));
        await(new Check() {
            public boolean ok() {
                return stat.get() != null && config.get() != null;
            }
        });
        assertEquals(0, stat.get()[0]);
        assertEquals("login", ops.requestsWithTag("104").get(0).getString("tag_id"));
        assertEquals("logs", ((UploadConfigResponse) config.get()[2]).getBucket());
        assertEquals(1, ((UploadConfigResponse) config.get()[2]).getFlag());

        ops.registerApp("1001", "other");
        final AtomicReference<Object[]> error = new AtomicReference<Object[]>();
        BridetraSdk.getInstance().queryUploadConfig(OperationsTest.<BaseResponse>into(error));
        await(new Check() {
            public boolean ok() {
                return error.get() != null;
            }
        });
        assertEquals(1001, error.get()[0]);
        assertEquals("app not registered", error.get()[1]);
        assertNull(((UploadConfigResponse) error.get()[2]).getBucket());
    }

    // 行为公告的文字类型：显示标题，关闭后清掉记下的公告
    @Test
    public void textActionNotice() throws Exception {
        ops.actionNotices = new JSONArray(Arrays.asList(json("actiontype", "1", "title", "活动", "content", "送礼",
                "time", "1月1日#1月7日", "link", "")));
        BridetraSdk.getInstance().checkNotice(activity, null);
        Dialog d = shownDialog();
        assertEquals("活动", ((TextView) view(d, "bd_actionnotice_toptitle")).getText().toString());
        view(d, "bd_ll_actionnotice_close").performClick();
        assertFalse(d.isShowing());
        assertNull(SharedPrefs.getInstance(activity).getString("dk_actionanno_actiontype"));
    }

    private byte[] gameBytes() {
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        return data;
    }

    private DownloadTask awaitDownloaded(final String url) throws Exception {
        await(new Check() {
            public boolean ok() {
                DownloadTask t = DownloadStore.getInstance(activity).findByUrl(url);
                return t != null && DownloadStatus.State.SUCCESS.name().equals(t.getStateCode());
            }
        });
        return DownloadStore.getInstance(activity).findByUrl(url);
    }

    private static byte[] read(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    // 下载游戏：进度和状态记在库里
    @Test
    public void downloadGameKeepsStateInDb() throws Exception {
        byte[] data = gameBytes();
        ops.addFile("game.apk", data);
        String url = base + "/files/game.apk";
        BDGameSDK.downLoad("com.example.game", "Game", "g1", "1.0", url, "");
        DownloadTask t = awaitDownloaded(url);
        assertEquals(data.length, t.getCurrentSize());
        assertEquals(data.length, t.getTotalSize());
        assertTrue(Arrays.equals(data, read(new File(t.getSavePath()))));
        assertEquals("g1", DbManager.getDao().findItem("g1").getId());
    }

    // 库里未完成的下载在初始化时接着下载（Range 从记录的字节数起）
    @Test
    public void downloadResumesFromDbRecord() throws Exception {
        byte[] data = gameBytes();
        ops.addFile("part.apk", data);
        String url = base + "/files/part.apk";
        DownloadDao dao = DbManager.getDao();
        DownloadTask file = new DownloadTask();
        file.setUrl(url);
        file.setPackageName("com.example.part");
        file.setGameId("g2");
        file.setSavePath(new File(DownloadStore.downloadDir(activity), "part.apk").getPath());
        long fileId = dao.insertFileInfo(file);
        dao.insertTask(data.length, url, false, fileId);
        dao.updateProgress(url, null, DownloadStatus.State.PAUSED, 40000);
        FileOutputStream out = new FileOutputStream(file.getSavePath() + ".tmp");
        out.write(data, 0, 40000);
        out.close();

        init();
        DownloadTask t = awaitDownloaded(url);
        assertEquals(Arrays.asList("bytes=40000-"), ops.fileRanges);
        assertTrue(Arrays.equals(data, read(new File(t.getSavePath()))));
        DownloadRecord r = dao.findTask(url);
        assertEquals(DownloadStatus.State.SUCCESS.name(), r.getState());
    }

    // 登录广告 H5 的 JS 桥在非 WiFi 下下载游戏：在前台的 Activity 上询问，确认后下载完整文件
    @Test
    public void loginAdDownloadAsksOffWifi() throws Exception {
        byte[] data = gameBytes();
        ops.addFile("ad.apk", data);
        String url = base + "/files/ad.apk";
        ops.actionNotices = new JSONArray(Arrays.asList(json("actiontype", "2", "actionnoticeurl", "http://ad.example/a")));
        UrlConstants.downloadInSdk = true;
        DKContainerActivity.currentActivity = null;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        BridetraSdk.getInstance().checkNotice(activity, null);
        WebView ad = (WebView) view(dialogWith("wv_actionnotice_content"), "wv_actionnotice_content");
        ((DialogManager.WebJsBridge) shadowOf(ad).getJavascriptInterface("BaiDuMobileGameJsBridge"))
                .downloadGame("com.example.ad", "Ad", "g4", "1.0", url, "", "");
        Dialog d = dialogWith("bd_tv_confim");
        assertTrue(((android.content.ContextWrapper) d.getContext()).getBaseContext() == activity);
        view(d, "bd_tv_confim").performClick();
        DownloadTask t = awaitDownloaded(url);
        assertTrue(Arrays.equals(data, read(new File(t.getSavePath()))));
    }

    // 已安装的游戏直接打开，不下载
    @Test
    public void installedGameIsLaunched() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(pi);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pi.packageName;
        ri.activityInfo.name = "com.example.installed.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, ri);

        UrlConstants.downloadInSdk = true;
        DialogManager.getInstance().new WebJsBridge(activity).downloadGame(pi.packageName, "Installed", "g3", "1.0",
                base + "/files/none.apk", "", "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.installed.Main", started.getComponent().getClassName());
        assertTrue(DownloadStore.getInstance(activity).getTasks().isEmpty());
    }

    // 退出框：普通框点“退出”上报退出状态并回调游戏
    @Test
    public void plainExitDialogExitsGame() throws Exception {
        final boolean[] exited = {false};
        BDGameSDK.showExitDialog(activity, new ExitCallback() {
            @Override
            public void exitGame() {
                exited[0] = true;
            }
        });
        Dialog d = shownDialog();
        assertEquals(View.GONE, view(d, "bd_rl_hot").getVisibility());
        assertFalse(view(d, "bd_tv_hot").isShown());
        view(d, "bd_tv_exit").performClick();
        assertTrue(exited[0]);
        assertEquals("com.bridetra.close", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        await(new Check() {
            public boolean ok() {
                return ops.requestsWithTag("").size() == 1;
            }
        });
        assertEquals(1004, ops.requestsWithTag("").get(0).getInt("state_code"));
    }

    // 退出框带推荐游戏（每页三个，末页不足三个也显示）与热门游戏入口
    @Test
    public void exitDialogWithHotGames() throws Exception {
        ops.advType = "2";
        ops.hotGameUrl = "http://hot.example/games";
        JSONArray games = new JSONArray();
        for (int i = 0; i < 4; i++) {
            games.put(json("name", "游戏" + i, "gameId", "g" + i, "packageName", "p" + i, "downloadUrl", "http://d.example/" + i));
        }
        ops.recommends = games;
        BDGameSDK.showExitDialog(activity, new ExitCallback() {
            @Override
            public void exitGame() {
            }
        });
        Dialog d = shownDialog();
        assertEquals(2, ((ViewPager) view(d, "bd_dialog_back_viewpager")).getAdapter().getCount());
        assertEquals("热门游戏", ((TextView) view(d, "bd_tv_hot")).getText().toString());
        view(d, "bd_tv_hot").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://hot.example/games", started.getStringExtra("dk_operate_url"));

        ops.recommends = new JSONArray(Arrays.asList(games.get(0), games.get(1)));
        final boolean[] exited = {false};
        ShadowDialog.reset();
        BDGameSDK.showExitDialog(activity, new ExitCallback() {
            @Override
            public void exitGame() {
                exited[0] = true;
            }
        });
        d = shownDialog();
        ViewPager pager = (ViewPager) view(d, "bd_dialog_back_viewpager");
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(2, ((GridView) pager.getChildAt(0)).getAdapter().getCount());
        view(d, "bd_tv_exit").performClick();
        assertTrue(exited[0]);
    }

    // 悬浮窗：长按询问，确认后隐藏
    @Test
    public void floatViewHidesAfterConfirm() throws Exception {
        BDGameSDK.showFloatView(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FloatView fv = (FloatView) decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(fv.isShowing());
        fv.performLongClick();
        Dialog d = shownDialog();
        view(d, "bd_tv_confim").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fv.isShowing());
    }

    // 更新提示：无网络 3、流量下 4（确认后下载）、下完未装 2、未下完 1
    @Test
    public void updatePromptTypes() throws Exception {
        final int[] type = {0};
        StatusCallback cb = new StatusCallback() {
            @Override
            public void callBack(boolean nextTimeClicked, boolean closeClicked, int updateType) {
                type[0] = updateType;
            }
        };
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BDGameSDK.checkUpdate(activity, "1.0", cb);
        Dialog d = shownDialog();
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "dk_assistant_game_no_net")),
                ((TextView) view(d, "dk_update_title")).getText().toString());
        view(d, "bd_tv_cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, type[0]);

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        ops.addFile("update.apk", gameBytes());
        final String url = base + "/files/update.apk";
        ops.update = new JSONObject().put("update", 1).put("update_url", url).put("update_des", "修复若干问题").put("plu_version", "2.0");
        ShadowDialog.reset();
        BDGameSDK.checkUpdate(activity, "1.0", cb);
        d = shownDialog();
        assertEquals("修复若干问题", ((TextView) view(d, "dk_update_apkdes")).getText().toString());
        view(d, "bd_tv_confim").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, type[0]);
        awaitDownloaded(url);

        ShadowDialog.reset();
        BDGameSDK.checkUpdate(activity, "1.0", cb);
        d = shownDialog();
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "dk_download_giveup_install")),
                ((TextView) view(d, "dk_update_title")).getText().toString());

        DownloadRecord r = DbManager.getDao().findTask(url);
        r.setState(DownloadStatus.State.PAUSED.name());
        DbManager.getDao().updateTask(r);
        DbManager.getDao().updateFileState(r.getFileId(), null, null);
        ShadowDialog.reset();
        BDGameSDK.checkUpdate(activity, "1.0", cb);
        d = shownDialog();
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "dk_download_no_finish")),
                ((TextView) view(d, "dk_update_title")).getText().toString());
    }

    // H5 容器：功能码 10001 打开页面，返回时关闭
    @Test
    public void containerShowsOperatePage() throws Exception {
        Intent intent = new Intent(activity, DKContainerActivity.class);
        intent.putExtra("function_code", PlatformActionListener.FUNCTION_OPERATE_PAGE);
        intent.putExtra("dk_operate_url", "http://op.example/home");
        BridetraSdk.getInstance().getActivityLauncher().launch(activity, intent, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(120, started.getIntExtra("sdk_view_id", 0));
        DKContainerActivity container = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
        assertEquals("http://op.example/home", container.getUrl());
        assertTrue(DKContainerActivity.currentActivity == container);
        container.onBackPressed();
        assertTrue(container.isFinishing());
    }
}
