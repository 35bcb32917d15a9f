/*
 * Simulates screenshots by installing MediaImages as the provider for the MediaStore authority,
 * adding an image row and notifying the content resolver that the app's screenshot monitor
 * observes. When the monitor accepts the image, MainActivity starts ScreenFloatActivity with the
 * image path. The test follows that start, taps a share button found by its label, and reads the
 * result from the last ShareAction log entry. mediaStore resets the rows and reinstalls the
 * provider before each test. The second test checks that a camera image, together with a
 * screenshot added a minute earlier, starts nothing.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContentUris;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.meltalia.news.huagong.activity.screen.ScreenFloatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 40: a new screenshot opens the float screen, which shares it to a WeChat friend or the circle. */
public class ScreenshotShareTest extends AppTest {

    /**
     * Static counter for the ids appended to the change URI, so each notification names a distinct
     * row; it keeps counting across tests in the same JVM.
     */
    static int rowId = 100;

    /** The media store's images, as the monitor reads them (newest first). */
    public static class MediaImages extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself: the test adds rows to
         * this cursor and query reads them.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Copies the rows in reverse insertion order, so the image added last comes first,
            // like a newest-first sort; projection, selection and sortOrder are ignored. Columns
            // are read by index in the order mediaStore declares them: name, path, then
            // DATE_ADDED.
            MatrixCursor newestFirst = new MatrixCursor(rows.getColumnNames());
            for (int i = rows.getCount() - 1; i >= 0; i--) {
                rows.moveToPosition(i);
                newestFirst.addRow(new Object[]{rows.getString(0), rows.getString(1), rows.getLong(2)});
            }
            return newestFirst;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is backed by data; the other operations return null or 0 and change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @org.junit.Before
    public void mediaStore() {
        // A new empty cursor for each test keeps images from an earlier test out of the results;
        // its column order fixes the indexes query reads.
        MediaImages.rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED});
        // Registered under MediaStore.AUTHORITY, so resolver queries on MediaStore image URIs
        // reach MediaImages.
        org.robolectric.Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
    }

    /**
     * The media store gets a new image row and tells its observers, as after a screenshot. The monitor
     * listens, and queries, through the content resolver of the screen that started it last.
     */
    static void newImage(Context screen, String path, long addedSeconds) throws Exception {
        File f = new File(path);
        // A real 40x80 PNG is written so the float screen can decode it; the drawable check on
        // iv_screen depends on this file existing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaImages.rows.addRow(new Object[]{f.getName(), path, addedSeconds});
        // Each change names a new row id under the external images URI, the way a freshly added
        // media row would be announced.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId++);
        screen.getContentResolver().notifyChange(row, null);
    }

    /** Now, in seconds, as the media store stamps DATE_ADDED. */
    static long now() {
        // Integer division truncates, for example 5999 ms becomes 5 s, the same unit as the
        // DATE_ADDED values compared with it.
        return System.currentTimeMillis() / 1000;
    }

    static String shot(String name) {
        // Screenshot paths sit under the app's external files dir in Pictures/Screenshots, unlike
        // the temp-dir camera file in otherAndOldImagesOpenNothing.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures/Screenshots/" + name).getPath();
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the label
     * exactly; it returns null when no view matches.
     */
    static android.view.View button(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = button(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        // Returns the last ShareAction log message, or "" when nothing has been shared yet, so
        // startsWith checks fail with a readable message.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    static ScreenFloatActivity screenshotTaken(MainActivity main, String name) throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start opened
        // Stamped with the current second, so the image counts as new.
        newImage(main, shot(name), now());
        ScreenFloatActivity f = follow(main, ScreenFloatActivity.class);
        assertEquals(shot(name), f.getIntent().getStringExtra("path"));
        assertNotNull(((ImageView) f.findViewById(R.id.iv_screen)).getDrawable());
        return f;
    }

    @Test
    public void screenshotSharesToWeixinFriendOrCircle() throws Exception {
        // Storage read permission is granted before MainActivity starts and its monitor begins
        // observing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        WebScreensTest.quiet();

        ScreenFloatActivity friend = screenshotTaken(main, "Screenshot_20261217-101500.png");
        tap(button(friend.getWindow().getDecorView(), "微信好友"));
        // The share button finishes the float screen, and the logged share names the platform it
        // went to.
        assertTrue(friend.isFinishing());
        assertTrue(lastShare(), lastShare().startsWith("share to WEIXIN:"));

        ScreenFloatActivity circle = screenshotTaken(main, "Screenshot_20261217-101600.png");
        tap(button(circle.getWindow().getDecorView(), "朋友圈"));
        assertTrue(circle.isFinishing());
        assertTrue(lastShare(), lastShare().startsWith("share to WEIXIN_CIRCLE:"));

        ScreenFloatActivity cancelled = screenshotTaken(main, "Screenshot_20261217-101700.png");
        // Share count taken before cancelling; an equal count afterwards means cancelling shared
        // nothing.
        int shares = ShadowLog.getLogsForTag("ShareAction").size();
        tap(button(cancelled.getWindow().getDecorView(), "取消"));
        assertTrue(cancelled.isFinishing());
        assertEquals(shares, ShadowLog.getLogsForTag("ShareAction").size());
    }

    @Test
    public void otherAndOldImagesOpenNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start opened
        // A folder name built from now() keeps runs apart; deleteOnExit removes entries in reverse
        // order of registration, so the file goes first, then its Camera folder, then the dcim
        // folder.
        File camera = new File(System.getProperty("java.io.tmpdir"), "dcim-" + now() + "/Camera/IMG_1.png");
        camera.getParentFile().getParentFile().deleteOnExit();
        camera.getParentFile().deleteOnExit();
        camera.deleteOnExit();
        newImage(main, camera.getPath(), now());
        // A screenshot-folder image stamped 60 seconds ago must count as old.
        newImage(main, shot("Screenshot_20261217-090000.png"), now() - 60);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
