// Stand-in for the Getui increment-update SDK (not served by any registry): DownloadRecorder, which
// IncrementActivity uses to remember which update a download id belongs to (kept in preferences).
package com.igexin.increment.record;

import android.content.Context;

import com.igexin.increment.model.UpdateInfo;

public class DownloadRecorder {

    private final Context context;

    public DownloadRecorder(Context context) {
        this.context = context;
    }

    public void saveDownload(int downloadId, UpdateInfo info) {
        context.getSharedPreferences("increment_downloads", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(downloadId), info.getPackageName() + "|" + info.getVersionCode())
                .apply();
    }
}
