/*
 * Checks whether a newer app version exists, shows a bottom dialog describing it, and starts the
 * APK download through the system DownloadManager. The constructor registers this object as an
 * observer of its own UpdateHttpUtils. checkUpdate starts the request, and the answer arrives in
 * update(). update() compares the server's version code with the installed one and reports the
 * outcome to the optional Handler as message 0, 1 or 2, showing the dialog only for a newer
 * version. The dialog's views are built once and reused. Each show rebinds the text and button
 * listeners, and the right button enqueues the download and stores its id in
 * DownloadService.downloadId.
 */
package com.obdera.http;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.Update;
import com.obdera.bean.entity.EUpdate;
import com.obdera.service.DownloadService;
import com.obdera.util.AppUtils;
import com.obdera.util.StorageUtils;
import com.obdera.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * app检查更新
 */
public class UpdateManager implements Observer {

    Context context;
    public UpdateHttpUtils updateHttpUtils;
    /**
     * Set in update() only when the server answers with state 200. It may be null before then, or
     * when that answer carries no version.
     */
    Update appUpdate;
    View.OnClickListener leftClickListener;
    View.OnClickListener rightClickListener;
    Dialog dialog;
    private Handler messageHandler;
    private DownloadManager downloadManager;

    private TextView versionNameView;
    private TextView timeView;
    private TextView contentView;
    private Button leftButton;
    private Button rightButton;
    /**
     * The handler and both listeners may be null. The listeners run after the dialog's own
     * dismiss, and for the right button after the download is enqueued.
     */
    public UpdateManager(Context context, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener, Handler handler) {
        this.context = context;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
        this.messageHandler = handler;
        updateHttpUtils = new UpdateHttpUtils(context);
        updateHttpUtils.addObserver(this);

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void checkUpdate() {
        updateHttpUtils.checkUpdate();
    }

    public Update getUpdate() {
        return appUpdate;
    }

    public void cancelRequest() {
        updateHttpUtils.cancelRequest();
    }

    private void showDialog() {
        // The dialog and its view references are created on the first show only, so later shows
        // just refill the cached views.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialog);
            View contentView = View.inflate(context, R.layout.dialog_update, null);
            versionNameView = (TextView) contentView.findViewById(R.id.tvVersionName);
            timeView = (TextView) contentView.findViewById(R.id.tvTime);
            this.contentView = (TextView) contentView.findViewById(R.id.tvContent);
            leftButton = (Button) contentView.findViewById(R.id.btnLeft);
            rightButton = (Button) contentView.findViewById(R.id.btnRight);

            dialog.setContentView(contentView);
            // Both calls together mean neither the back key nor a touch outside closes the dialog;
            // only the two buttons do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        // appUpdate is non-null here because update() calls this method only after checking it.
        versionNameView.setText("版本名称：V" + appUpdate.getVersionName());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        // getTime is read as epoch milliseconds, since that is what Date(long) expects.
        timeView.setText("更新时间：" + sdf.format(new Date(appUpdate.getTime())));

        StringBuilder buffer = new StringBuilder();
        // Each content line gets a trailing newline, so two entries produce "a\nb\n".
        for (String c : appUpdate.getContent()) {
            buffer.append(c);
            buffer.append("\n");
        }
        contentView.setText(buffer.toString());

        // Listeners are reattached on every show; the right one reads the appUpdate field at click
        // time, so it uses the latest response.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leftClickListener != null)
                    leftClickListener.onClick(v);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                addDownload(appUpdate.getUrl());
                if (rightClickListener != null)
                    rightClickListener.onClick(v);
            }
        });

        dialog.show();
    }

    /**
     * 添加服务器下载
     */
    public void addDownload(String url) {
        // The download service is started before the request is enqueued.
        Intent downIntent = new Intent(context, DownloadService.class);
        context.startService(downIntent);

        // A fixed file name is used, so each new download takes the place of the previous APK.
        File file = new File(StorageUtils.getAppDownloadPath(context) + "mall.apk");
        // Any leftover APK is deleted first so the destination path is free for the new download.
        if (file.exists()) {//如果已经存在旧文件，则先删除
            file.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        // The download may use either Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(true);

        try {
            // The enqueue id is kept in a static field of DownloadService. An exception is
            // reported to the user by toast and is not rethrown.
            DownloadService.downloadId = downloadManager.enqueue(request);
            ToastUtils.showShortToast(context, "正在下载新版安装包，请稍候…");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(context, "下载失败，请稍候重试");
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // o is null after a network failure or a parse failure; casting null is allowed and leads
        // to the else branch.
        EUpdate eUpdate = (EUpdate) o;
        if (eUpdate != null && eUpdate.getState() == 200) {
            appUpdate = eUpdate.getResult().getAppVersion();
            // Only a strictly greater code counts as newer. For example, server 12 against
            // installed 11 sends message 2 and shows the dialog, while 11 against 11 sends message
            // 1.
            if (appUpdate != null && appUpdate.getVersionCode() > AppUtils.getVersionCode(context)) {
                if (messageHandler != null) messageHandler.sendEmptyMessage(2);
                showDialog();
            } else {
                if (messageHandler != null) messageHandler.sendEmptyMessage(1);
            }
        } else {
            // Message 0 covers a null result as well as any state other than 200.
            if (messageHandler != null) messageHandler.sendEmptyMessage(0);
        }
    }
}
