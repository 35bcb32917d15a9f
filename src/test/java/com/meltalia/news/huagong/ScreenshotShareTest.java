package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.meltalia.news.huagong.activity.screen.ScreenFloatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Job 40: a new screenshot opens the float screen, which shares it to a WeChat friend or the circle. */
public class ScreenshotShareTest extends AppTest {

    static int rowId = 100;

    /**
     * The media store gets a new image row and tells its observers, as after a screenshot. The monitor
     * listens, and queries, through the content resolver of the screen that started it last.
     */
    static void newImage(Context screen, String path, long addedSeconds) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED));
        cursor.setResults(new Object[][]{{f.getName(), path, addedSeconds}});
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId++);
        shadowOf(screen.getContentResolver()).setCursor(row, cursor);
        screen.getContentResolver().notifyChange(row, null);
    }

    static String shot(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures/Screenshots/" + name).getPath();
    }

    static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    static ScreenFloatActivity screenshotTaken(MainActivity main, String name) throws Exception {
        WebScreensTest.quiet();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start opened
        newImage(main, shot(name), System.currentTimeMillis() / 1000);
        System.out.println("DBG observers main=" + shadowOf(main.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size()
                + " app=" + shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size()
                + " e=" + ShadowLog.getLogsForTag("eeee").size() + " d=" + ShadowLog.getLogsForTag("@@@@-ScreenshotMonitor-"));
        for (ShadowLog.LogItem li : ShadowLog.getLogs()) if (li.type >= 5 || li.tag.contains("Screenshot") || li.tag.equals("eeee")) System.out.println("DBG " + li.tag + " " + li.msg + " " + li.throwable);
        ScreenFloatActivity f = follow(main, ScreenFloatActivity.class);
        assertEquals(shot(name), f.getIntent().getStringExtra("path"));
        assertNotNull(((ImageView) f.findViewById(R.id.iv_screen)).getDrawable());
        return f;
    }

    @Test
    public void screenshotSharesToWeixinFriendOrCircle() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();

        ScreenFloatActivity friend = screenshotTaken(main, "Screenshot_20261217-101500.png");
        tap(SettingTest.find(friend.getWindow().getDecorView(), "微信好友"));
        assertTrue(friend.isFinishing());
        assertTrue(lastShare(), lastShare().startsWith("share to WEIXIN:"));

        ScreenFloatActivity circle = screenshotTaken(main, "Screenshot_20261217-101600.png");
        tap(SettingTest.find(circle.getWindow().getDecorView(), "朋友圈"));
        assertTrue(circle.isFinishing());
        assertTrue(lastShare(), lastShare().startsWith("share to WEIXIN_CIRCLE:"));

        ScreenFloatActivity cancelled = screenshotTaken(main, "Screenshot_20261217-101700.png");
        int shares = ShadowLog.getLogsForTag("ShareAction").size();
        tap(SettingTest.find(cancelled.getWindow().getDecorView(), "取消"));
        assertTrue(cancelled.isFinishing());
        assertEquals(shares, ShadowLog.getLogsForTag("ShareAction").size());
    }

    @Test
    public void otherAndOldImagesOpenNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start opened
        newImage(main, new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures/Camera/IMG_1.png").getPath(),
                System.currentTimeMillis() / 1000);
        newImage(main, shot("Screenshot_20261217-090000.png"), System.currentTimeMillis() / 1000 - 60);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
