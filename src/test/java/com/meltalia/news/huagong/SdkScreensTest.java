/*
 * Checks two screens supplied by SDKs. The WeChat entry activity must finish during create.
 * Getui's IncrementActivity is launched with the extras its service would send, once on Wi-Fi and
 * once off it. The update offer is placed in IncrementService's static updateInfos map before
 * launch and cleared in finally, since the static map would otherwise carry into other tests.
 * Results are read from the newest IncrementService log entry, which holds the version code
 * followed by a numeric code between pipes.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.igexin.increment.activity.IncrementActivity;
import com.igexin.increment.model.UpdateInfo;
import com.igexin.increment.service.IncrementService;
import com.meltalia.news.huagong.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 41: the SDK screens: Umeng's WeChat callback and Getui's increment update screen. */
public class SdkScreensTest extends AppTest {

    @Test
    public void weixinCallbackStartsAndFinishes() {
        // Only create is run; the activity finishes itself there, so isFinishing is already true
        // without resume or any user action.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).create().get();
        assertTrue(entry.isFinishing());
    }

    /** The extras Getui's increment service gives the screen for one update of this app. */
    static Intent update(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        // diffSize is 1 MiB and fullSize 8 MiB; versionCode 33 and pkgname match the offer placed
        // in updateInfos.
        return new Intent(app, IncrementActivity.class).putExtra("isWifi", wifi).putExtra("appIcon", "http://x/icon.png")
                .putExtra("url", "http://x/huagong-5.0.5.apk").putExtra("name", "化工资讯").putExtra("diffSize", 1024L * 1024L)
                .putExtra("fullSize", 8L * 1024L * 1024L).putExtra("versionName", "5.0.5").putExtra("description", "修复已知问题")
                .putExtra("versionCode", 33).putExtra("pkgname", app.getPackageName()).putExtra("updateType", "1");
    }

    @Test
    public void incrementScreenOnWifiStartsTheDownloadAndLogsItsActions() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(IncrementService.class).create(); // the SDK's service runs first and holds the offer
        UpdateInfo offer = new UpdateInfo();
        offer.setPackageName(app.getPackageName());
        offer.setVersionCode(33);
        // The offer is keyed by package name with version code 33, matching the extras from
        // update.
        IncrementService.updateInfos.put(app.getPackageName(), offer);
        try {
            IncrementActivity screen = launch(IncrementActivity.class, update(true));
            String shown = screenText(screen);
            // The screen shows diffSize, not fullSize: 1024 * 1024 bytes shows as 1.0 MB, while 8
            // MiB would not.
            assertTrue(shown, shown.contains("化工资讯") && shown.contains("5.0.5") && shown.contains("1.0 MB")
                    && shown.contains("修复已知问题") && shown.contains("下载中"));
            // the download id is recorded against the update
            assertTrue(app.getSharedPreferences("increment_downloads", 0).getAll().containsValue(app.getPackageName() + "|33"));
            // lastLog returns only the newest entry, so codes 2 and 3 for version 33 must both
            // appear in that single message.
            assertTrue(lastLog().contains("|33|2|1|") && lastLog().contains("|33|3|1|"));
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The back key adds an entry with code 7.
            assertTrue(lastLog().contains("|33|7|1|"));

            // off Wi-Fi nothing is downloaded yet: only the offer is shown and logged
            IncrementActivity offline = launch(IncrementActivity.class, update(false));
            assertFalse(screenText(offline).contains("下载中"));
            // Off Wi-Fi the newest entry has code 2 but not code 3.
            assertTrue(lastLog().contains("|33|2|1|") && !lastLog().contains("|33|3|1|"));
        } finally {
            IncrementService.updateInfos.clear();
        }
    }

    static String lastLog() {
        // Newest IncrementService message, or "" when none was logged.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IncrementService");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }
}
