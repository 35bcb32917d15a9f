// Stand-in for the Getui increment-update SDK (not served by any registry): IncrementView, which builds
// the update screen that IncrementActivity shows (app name, version, size, description, and whether
// the download has started).
package com.igexin.increment.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IncrementView {

    public static View createContentView(Intent intent, boolean isWifi, Context context, int downloadId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        addLine(layout, intent.getStringExtra("name"));
        addLine(layout, intent.getStringExtra("versionName"));
        long size = intent.getLongExtra("diffSize", 0L);
        if (size <= 0) {
            size = intent.getLongExtra("fullSize", 0L);
        }
        addLine(layout, String.format("%.1f MB", size / (1024f * 1024f)));
        addLine(layout, intent.getStringExtra("description"));
        if (downloadId >= 0) {
            addLine(layout, "下载中…");
        }
        return layout;
    }

    private static void addLine(LinearLayout layout, String text) {
        if (text == null) {
            return;
        }
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
    }
}
