/*
 * Waits for the package download to finish and then opens the installer: onCreate registers a
 * receiver for DownloadManager completion broadcasts, which compares each finished id with the
 * static downloadId set elsewhere, calls installApk on a match and stops the service, whose
 * onDestroy unregisters the receiver.
 */
package com.obdera.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.obdera.util.StorageUtils;

import java.io.File;

/**
 * 监听新版安装包的下载（UpdateManager 把 DownloadManager 的下载id存到 downloadId），
 * 下载完成后打开安装界面并停止服务
 */
public class DownloadService extends Service {

	public static long downloadId;

	private BroadcastReceiver downloadReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; any client gets null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Other downloads finishing meanwhile are not ours.
				if (id != downloadId) {
					return;
				}
				installApk();
				// Stopping runs onDestroy, which unregisters this receiver, so later completions
				// are no longer heard.
				stopSelf();
			}
		};
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private void installApk() {
		// The same file UpdateManager.addDownload downloads to. A failed download leaves no file.
		File apk = new File(StorageUtils.getAppDownloadPath(this) + "mall.apk");
		if (!apk.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because a service has no activity task to start the installer in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}
}
