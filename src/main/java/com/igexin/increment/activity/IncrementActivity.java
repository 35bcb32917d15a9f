/*
 * Shows an update screen from the update details in its launching intent and reports actions
 * through IncrementService. When the isWifi extra is true, it builds an UpdateInfo from the intent
 * extras and starts a download. It then records the download id if the service's application
 * context is set, and notifies the service. It then looks up the service's stored UpdateInfo by
 * package name, and that lookup drives the log sent here and the back-key log in onKeyDown.
 */
package com.igexin.increment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.igexin.download.DownloadManager;
import com.igexin.increment.model.DownloadTask;
import com.igexin.increment.model.UpdateInfo;
import com.igexin.increment.record.DownloadRecorder;
import com.igexin.increment.service.IncrementService;
import com.igexin.increment.view.IncrementView;

public class IncrementActivity extends Activity
{
  /**
   * Null when the service map has no entry for the intent's package name, which turns off both
   * logging paths.
   */
  private UpdateInfo updateInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    boolean isWifi = intent.getBooleanExtra("isWifi", false);
    // Stays -1 when not on Wi-Fi, and the view factory receives it unchanged.
    int downloadId = -1;
    // On Wi-Fi the download is started right away
    if (isWifi)
    {
      String appIcon = intent.getStringExtra("appIcon");
      String url = intent.getStringExtra("url");
      String name = intent.getStringExtra("name");
      UpdateInfo newInfo = new UpdateInfo();
      newInfo.setName(name);
      newInfo.setAppIcon(appIcon);
      newInfo.setDiffSize(intent.getLongExtra("diffSize", 0L));
      newInfo.setFullSize(intent.getLongExtra("fullSize", 0L));
      newInfo.setVersionName(intent.getStringExtra("versionName"));
      newInfo.setDescription(intent.getStringExtra("description"));
      newInfo.setVersionCode(intent.getIntExtra("versionCode", 0));
      newInfo.setPackageName(intent.getStringExtra("pkgname"));
      newInfo.setUpdateType(intent.getStringExtra("updateType"));
      DownloadManager downloadManager = DownloadManager.getInstance(this);
      downloadManager.setDownloadDir("/libs/tmp/");
      DownloadTask task = new DownloadTask(url, name, appIcon);
      downloadId = downloadManager.startDownload(task.getUrl(), task.getName(), task.getIcon(), false);
      if (IncrementService.appContext != null)
        new DownloadRecorder(IncrementService.appContext).saveDownload(downloadId, newInfo);
      // Passes the service's stored entry for the package rather than newInfo, so it may be null
      // if the map lacks that package.
      IncrementService.onDownloadStarted((UpdateInfo)IncrementService.updateInfos.get(intent.getStringExtra("pkgname")));
    }
    this.updateInfo = ((UpdateInfo)IncrementService.updateInfos.get(intent.getStringExtra("pkgname")));
    if (this.updateInfo != null)
    {
      UpdateInfo info = this.updateInfo;
      String message;
      // On Wi-Fi two action logs are joined with a newline into one message, and otherwise only
      // one is sent.
      if (isWifi)
        message = IncrementService.buildActionLog(info, 2, true) + "\n" + IncrementService.buildActionLog(info, 3, true);
      else
        message = IncrementService.buildActionLog(info, 2, true);
      IncrementService.sendLog(message, "2");
    }
    setContentView(IncrementView.createContentView(intent, isWifi, this, downloadId));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // 4 is the back key
    if ((keyCode == 4) && (event.getRepeatCount() == 0) && (this.updateInfo != null))
    {
      UpdateInfo info = this.updateInfo;
      IncrementService.sendActionLog(info, 7, true);
    }
    // Always delegates, so the default key handling still runs after logging.
    return super.onKeyDown(keyCode, event);
  }
}
