/*
 * Watches the external images table through a ContentObserver and reacts to new screenshots. start
 * registers the observer. On each change it queries the newest row, and when the path names a
 * screenshot and its DATE_ADDED lies within MAX_AGE_SECONDS of now, it notifies the listener. If
 * showFloat is set and the app is not in the background, it also opens ScreenFloatActivity with
 * the path. getInstance shares one instance, so the listener, context and flags set by one caller
 * apply to every caller. stop unregisters the observer, and mergeVertically is a standalone helper
 * that stacks two bitmaps.
 */
package com.meltalia.news.huagong.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.meltalia.news.huagong.activity.screen.ScreenFloatActivity;

import java.util.List;

/**
 * 监听截屏图片, 利用ContentObserver观察者模式
 */
public class ScreenshotMonitor {

    private static final String  TAG              = "@@@@-ScreenshotMonitor-";
    /**
     * In seconds, because MediaStore DATE_ADDED is stored in seconds; onChange divides the
     * millisecond clock by 1000 before comparing.
     */
    private static final long    MAX_AGE_SECONDS  = 10;// 超过十秒的不检查
    /**
     * Newest rows come first, so moveToFirst in onChange lands on the most recently added image.
     */
    private static final String  SORT_ORDER       = MediaStore.Images.Media.DATE_ADDED + " DESC";// 最新排序
    /** 外部图片的URI */
    private static final String  IMAGES_URI       = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    private static final String[] PROJECTION = {
        MediaStore.Images.Media.DISPLAY_NAME,  // 图片--名称
        MediaStore.Images.Media.DATA,          // 图片数据(路径)
        MediaStore.Images.Media.DATE_ADDED     // 图片被添加到媒体表的时间
    };
    /** 带宽高查询key */
    private static final String[] PROJECTION_SIZE = {
            MediaStore.Images.Media.DISPLAY_NAME,  // 图片--名称
    		MediaStore.Images.Media.DATE_ADDED,    // 图片被添加到媒体表的时间
    		MediaStore.Images.Media.DATA,          // 图片数据(路径)
    		MediaStore.Images.Media.WIDTH,         // 图片宽度
    		MediaStore.Images.Media.HEIGHT         // 图片高度
    };
    /** 关键字 */
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot", 
            "screen_shot", 
            "screen-shot", 
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture", 
            "screencap",
            "screen_cap",
            "screen-cap", 
            "screen cap", 
            "截图",
            "截屏"};

    /**
     * Created lazily by getInstance and never cleared, so a single monitor serves every caller.
     */
    private static ScreenshotMonitor instance = null;

    /**
     * Set by start. The content resolver, the permission request, the screen size lookup and the
     * activity launch all go through it.
     */
    private Context         context;
    private ContentObserver observer;
    private ImageActionCallback listener;
    /**
     * When false, screenshots still reach the listener but ScreenFloatActivity is not opened.
     */
    private boolean showFloat = true;  // 是否需要显示浮动层
    private boolean background = false;
    
    private ScreenshotMonitor() {}
    
    public void setListener(ImageActionCallback listener) {
		this.listener = listener;
	}
    public ImageActionCallback getListener() {
		return listener;
	}
    
    public void setShowFloat(boolean showFloat) {
		this.showFloat = showFloat;
	}
    
    public void setBackground(boolean background) {
		this.background = background;
	}

    /**
     * Screenshots监听 单例模式
     */
    public static ScreenshotMonitor getInstance() {
        // Locks on the class object so that two threads cannot both create an instance.
        synchronized (ScreenshotMonitor.class) {
            if (null == instance) {
                instance = new ScreenshotMonitor();
            }
        }
        return instance;
    }

    /** 开始注册 */
    public void start(Context context) {
        this.context = context;
        // ContentObserver观察者，媒体库图片变化时回调 onChange方法
        observer = new ContentObserver(null) { // 匿名类
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Cursor cursor = null;
                String path = null;
                Log.e("eeee", uri.toString()+"===="+IMAGES_URI);
                // Matches the images collection URI itself and the item URIs below it, since those
                // begin with the same string; any other media change is ignored.
                if (uri.toString().contains(IMAGES_URI)) {
                	requestStoragePermission(ScreenshotMonitor.this.context);
                    try {
                    	// Queries the URI that changed, newest first; for an item URI this is a
                    	// single row.
                    	cursor = ScreenshotMonitor.this.context.getContentResolver().query(uri, PROJECTION, null, null, SORT_ORDER);
                        if (cursor != null && cursor.moveToFirst()) { // 取出最新的资源数据
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 图片全路径
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                            int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);//宽
                            int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);//高
                            long currentTime = System.currentTimeMillis() / 1000;
                            // 是否超过10秒
                            if (isScreenshotPath(path) && isWithinWindow(currentTime, dateAdded)) { // 校验图片
                            	   // Fires only when both checks pass, for example for a file
                            	   // named Screenshot_1.png added 4 seconds ago.
                            	   showFloatWindow(path);
                            }
                            Log.d(TAG, "path: " + path + "dateAdded: " + dateAdded);
                        }
                    } catch (Exception e) {
                        // Any failure during the query or the checks is logged and that change is
                        // dropped; a null path, for example, throws inside isScreenshotPath.
                        Log.e(TAG, "query screenshot failed, uri: " + uri, e);
                    } finally {
                        if (cursor != null) {
                            // The cursor is closed in finally, so it is released even when a check
                            // throws.
                            cursor.close();
                        }
                    }
                }
            }
        };
        // Passing true also delivers changes for descendant URIs such as single image rows, and
        // the contains test in onChange relies on that.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }
    
	private static boolean isScreenshotPath(String path) {
		// Only the path copy tested for the English word is lowercased, so a path under
		// ScreenShots matches. The two Chinese words are matched as written.
		return path.toLowerCase().contains("screenshot") || path.contains("截屏") || path.contains("截图");
	}

	private static boolean isWithinWindow(long currentTime,long addTime) {
		// The absolute difference means a DATE_ADDED up to 10 seconds ahead of the clock also
		// passes. With the current time at 1010, an image added at 1000 passes and one added at
		// 999 fails.
		return Math.abs(currentTime - addTime) <= MAX_AGE_SECONDS;
	}

    /** 停止监听 */
    public void stop() {
        // Before start the observer is null and nothing happens; after stop, start must be called
        // again before changes are seen.
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);  // 手动反注册
            observer = null;
        }
    }
    
    private void requestStoragePermission(Context context){
	    // Runtime permission requests apply only from API 23; on older versions nothing is asked.
	    if (Build.VERSION.SDK_INT >= 23) {  // 6.0
	            int hasReadStoragePermission = android.support.v4.content.d.b(context, Manifest.permission.READ_EXTERNAL_STORAGE);
	            // When READ_EXTERNAL_STORAGE is not granted, ActivityCompat asks for it, and this
	            // needs the stored context to be an Activity. The query in onChange goes ahead
	            // without waiting for the answer.
	            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
	                    ActivityCompat.requestPermissions((Activity) context,
	                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
	        }
	    }
	}
    
    
    /** 判断读取到的相册图片是否是最新的截图 */
    private boolean matchesScreenshot(String name, long dateAdded, int width, int height) {
        // All three checks must hold: the image was added recently, its name has a keyword, and
        // its size fits the screen in either orientation.
        return  isRecent(dateAdded) && containsKeyword(name) && fitsScreen(width,height);
    }

    /** 是否是最近时间段 */
    private boolean isRecent(long dateAdded) {
        long currentTime = System.currentTimeMillis() / 1000;
        // Unlike isWithinWindow there is no absolute value here, so any DATE_ADDED later than now
        // counts as recent.
        return currentTime - dateAdded <= MAX_AGE_SECONDS;
    }

    /** 包含关键字 */
    private boolean containsKeyword(String path) {
    	// Lowercasing first lets a name such as ScreenCapture match "screencapture"; the Chinese
    	// keywords are not changed by it.
    	path = path.toLowerCase();
        for (String keyword : SCREENSHOT_KEYWORDS) {
            if (path.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** 校验图片尺寸 */
    private boolean fitsScreen(int width, int height) {
        Point reachableSize = ScreenUtil.getScreenSize(context);
        // Either orientation is accepted. On a 1080x1920 screen a 1920x1080 image fails the first
        // test but passes the swapped one, while a 2000x1000 image fails both.
        return (width <= reachableSize.x && height <= reachableSize.y) || (height <= reachableSize.x && width <= reachableSize.y);
    }

    /**
     * 通知监听者，并在前台时展示截图浮层
     * 
     * @param path
     */
    private void showFloatWindow(final String path) {
    	// The listener hears about every accepted screenshot, even when the float window is
    	// suppressed.
    	if (listener != null) 
    		listener.onFinished(path);
    	if (showFloat && !isAppInBackground(context)) {
    		Intent i = new Intent(context, ScreenFloatActivity.class);
    		i.putExtra("path", path);
    		context.startActivity(i);
    	}
    }
    
    /** 程序是否在后台运行 */
    public static boolean isAppInBackground(Context context) {
        // Finds this app's process by package name and reports background only when its importance
        // is IMPORTANCE_BACKGROUND. Any other importance, or no matching process, counts as
        // foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Logger.error("后台", appProcess.processName);
                    return true;
                } else {
                    Logger.error("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }
    
    /** 纵向合并截图 parentWidth:是否以较大的宽度为标准 */
	public static Bitmap mergeVertically(Bitmap topBitmap, Bitmap bottomBitmap,
			boolean parentWidth) {
		// 上下两个Bitmap合成一个Bitmap
		Bitmap bitmap = null;
		// 上下两个Bitmap都不能为空或已回收
		if (null == topBitmap || topBitmap.isRecycled() || bottomBitmap == null
				|| bottomBitmap.isRecycled()) {
			Log.e(TAG, "topBitmap=" + topBitmap + ";bottomBitmap="
					+ bottomBitmap);
			// Returns null when either bitmap is null or recycled.
			return bitmap;
		}
		// The target width is the larger of the two widths when parentWidth is true, otherwise the
		// smaller. The other bitmap is scaled to that width with its aspect ratio kept. Example:
		// top 500x1000, bottom 1000x800, parentWidth true gives width 1000, the top becomes
		// 1000x2000, and the result is 1000x2800.
		int resultWidth = 0;
		if (parentWidth) {
			resultWidth = topBitmap.getWidth() > bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
		} else {
			resultWidth = topBitmap.getWidth() < bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
		}
		// 判断是否相等
		if (topBitmap.getWidth() != resultWidth) {
			// At most one bitmap needs scaling, since resultWidth always equals one of the two
			// widths; the int cast truncates the scaled height.
			topBitmap = Bitmap.createScaledBitmap(topBitmap, resultWidth,
					(int) (topBitmap.getHeight() * 1.0f / topBitmap.getWidth() * resultWidth), false);
		} else if (bottomBitmap.getWidth() != resultWidth) {
			bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, resultWidth,
					(int) (bottomBitmap.getHeight() * 1.0f / bottomBitmap.getWidth() * resultWidth), false);
		}
		
		// 高度累加高度
		int resultHeight = topBitmap.getHeight() + bottomBitmap.getHeight();
		// 新建一个空的Bitmap
		bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
		// 将上下两个Bitmap画入
		Canvas canvas = new Canvas(bitmap);
		// The same rect serves as source and destination, so the top bitmap is drawn unscaled at
		// the origin.
		Rect topRect = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
		Rect botRect = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
		// The bottom bitmap fills the band from the top bitmap's height down to resultHeight,
		// directly below it.
		Rect destRect = new Rect(0, topBitmap.getHeight(), resultWidth, resultHeight);
		// 先画上面
		canvas.drawBitmap(topBitmap, topRect, topRect, null);
		canvas.drawBitmap(bottomBitmap, botRect, destRect, null);
		return bitmap;
	}
}
