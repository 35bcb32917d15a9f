// Stand-in for the Getui increment-update SDK (not served by any registry): DownloadManager, with the
// members com/igexin/increment/activity/IncrementActivity calls. It hands out download ids and keeps
// the tasks; no file is fetched on this host.
package com.igexin.download;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager {

    private static DownloadManager instance;

    private final Context context;
    private final Map<Integer, String> urls = new LinkedHashMap<Integer, String>();
    private String downloadDir;
    private int nextId = 1;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void setDownloadDir(String dir) {
        this.downloadDir = dir;
    }

    /** Returns the id of the new download. */
    public synchronized int startDownload(String url, String name, String icon, boolean showNotification) {
        int id = nextId++;
        urls.put(id, url);
        Log.d("DownloadManager", "download " + id + ": " + name + " " + url + " -> " + downloadDir);
        return id;
    }
}
