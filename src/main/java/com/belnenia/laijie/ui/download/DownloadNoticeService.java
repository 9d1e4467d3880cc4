/*
 * Turns intents into FileDownloader commands and sends the downloader's status and delete
 * callbacks out on EventBus under "Download.*" tags. Static helpers build an intent that carries
 * an action constant and a "downloadUrl" or "downloadUrls" extra. The start and restart helpers
 * first check for a connection and, when not on WiFi, ask for confirmation before starting the
 * service. onStartCommand dispatches on the action, onCreate registers the service as the status
 * listener, and onDestroy unregisters it and pauses everything. Many callbacks then call tongJi,
 * which recounts all tasks and shows or cancels the ongoing notification with id 0.
 */
package com.belnenia.laijie.ui.download;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.download.entity.DownDeleteInfo;
import com.belnenia.laijie.ui.download.entity.DownInfo;
import com.belnenia.notification.NotifyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.simple.eventbus.EventBus;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * The service is its own listener for three interfaces. The status listener is registered in
 * onCreate, and the delete listeners are passed as this to each FileDownloader.delete call, so
 * every outcome comes back through the methods below.
 */
public class DownloadNoticeService extends Service implements OnDeleteDownloadFileListener, OnDeleteDownloadFilesListener, OnRetryableFileDownloadStatusListener {
    //打开下载通知栏
    public final static String ACTION_OPEN = "com.belnenia.laijie_open";
    //开始下载
    public final static String ACTION_START = "com.belnenia.laijie_download_start";
    //批量下载
    public final static String ACTION_START_BATCH = ACTION_START + "_batch";
    //重新下载
    public final static String ACTION_RESTART = "com.belnenia.laijie_download_restart";
    //批量重新下载
    public final static String ACTION_RESTART_BATCH = ACTION_RESTART + "_batch";
    //暂停下载
    public final static String ACTION_PAUSE = "com.belnenia.laijie_download_pause";
    //批量暂停
    public final static String ACTION_PAUSE_BATCH = ACTION_PAUSE + "_batch";
    //删除任务
    public final static String ACTION_DELETE = "com.belnenia.laijie_download_delete";
    //批量删除
    public final static String ACTION_DELETE_BATCH = "com.belnenia.laijie_download_batch_delete";
    //任务完成通知
    public final static String ACTION_NOTIFY_COMPLETED = "com.belnenia.laijie_download_notify_completed";
    //任务进行中通知
    public final static String ACTION_NOTIFY_DOWNING = "com.belnenia.laijie_download_notify_downing";

    /**
     * ACTION_OPEN only makes the service run tongJi. That refreshes the posted counts and the
     * ongoing notification without starting any download.
     */
    public static void open(Activity context) {
        Intent intent = new Intent(context, DownloadNoticeService.class);
        intent.setAction(ACTION_OPEN);
        context.startService(intent);
    }

    /**
     * Defaults isOnlyWifi to true, so a caller on mobile data always sees the confirmation menu.
     */
    public static void start(AppCompatActivity context, String downloadUrl) {
        start(true, context, downloadUrl);
    }

    /**
     * With no connection it shows a toast and sends nothing. The intent is built before the WiFi
     * check so the dialog lambda can capture it and send it later.
     */
    public static void start(boolean isOnlyWifi, AppCompatActivity context, String downloadUrl) {
        if (!TDevice.hasInternet()) {
            ToastUtils.showLongToast("请检查网络");
        } else {
            final Intent intent = new Intent(context, DownloadNoticeService.class);
            intent.setAction(ACTION_START);
            intent.putExtra("downloadUrl", downloadUrl);
            // With isOnlyWifi true and WiFi off, the service starts only when the single "继续" item
            // is tapped. The cancel listener is null, so dismissing the menu drops the request. In
            // every other case the intent is sent at once.
            if (isOnlyWifi && !TDevice.isWifiOpen()) {
                List<AlertMenu> alertMenus=new ArrayList<>();
                alertMenus.add(new AlertMenu("继续"));
                BottomMenuDialogFragment.newInstantiate(context.getSupportFragmentManager())
                        .setMessage("当前非WiFi环境，是否用流量继续下载？")
                        .setOnItemClickListener(alertMenus, (s, i, dialogInterface) -> {
                            // The lambda reuses the captured activity, so the activity must still
                            // be alive when the user taps the item.
                            context.startService(intent);
                            dialogInterface.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Batch form of start; isOnlyWifi defaults to true, so the same confirmation applies.
     */
    public static void start(AppCompatActivity context, ArrayList<String> downloadUrls) {
        start(true, context, downloadUrls);
    }

    /**
     * Same network gate as the single-URL form, but it sends ACTION_START_BATCH with the list
     * under "downloadUrls". The service ignores a null or empty list for this action.
     */
    public static void start(boolean isOnlyWifi, AppCompatActivity context, ArrayList<String> downloadUrls) {
        if (!TDevice.hasInternet()) {
            ToastUtils.showLongToast("请检查网络");
        } else {
            final Intent intent = new Intent(context, DownloadNoticeService.class);
            intent.setAction(ACTION_START_BATCH);
            intent.putStringArrayListExtra("downloadUrls", downloadUrls);
            if (isOnlyWifi && !TDevice.isWifiOpen()) {
                List<AlertMenu> alertMenus=new ArrayList<>();
                alertMenus.add(new AlertMenu("继续"));
                BottomMenuDialogFragment.newInstantiate(context.getSupportFragmentManager())
                        .setMessage("当前非WiFi环境，是否用流量继续下载？")
                        .setOnItemClickListener(alertMenus, (s, i, dialogInterface) -> {
                            context.startService(intent);
                            dialogInterface.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Restart for one URL with the off-WiFi confirmation turned on.
     */
    public static void restart(AppCompatActivity context, String downloadUrl) {
        restart(true, context, downloadUrl);
    }

    /**
     * Same gate and dialog as start. ACTION_RESTART makes the service call reStart directly,
     * without the status checks that ACTION_START makes.
     */
    public static void restart(boolean isOnlyWifi, AppCompatActivity context, String downloadUrl) {
        if (!TDevice.hasInternet()) {
            ToastUtils.showLongToast("请检查网络");
        } else {
            final Intent intent = new Intent(context, DownloadNoticeService.class);
            intent.setAction(ACTION_RESTART);
            intent.putExtra("downloadUrl", downloadUrl);
            if (isOnlyWifi && !TDevice.isWifiOpen()) {
                List<AlertMenu> alertMenus=new ArrayList<>();
                alertMenus.add(new AlertMenu("继续"));
                BottomMenuDialogFragment.newInstantiate(context.getSupportFragmentManager())
                        .setMessage("当前非WiFi环境，是否用流量继续下载？")
                        .setOnItemClickListener(alertMenus, (s, i, dialogInterface) -> {
                            context.startService(intent);
                            dialogInterface.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Batch restart with isOnlyWifi defaulting to true.
     */
    public static void restart(AppCompatActivity context, ArrayList<String> downloadUrls) {
        restart(true, context, downloadUrls);
    }

    /**
     * Sends ACTION_RESTART_BATCH. The list goes to FileDownloader.reStart as is, with no per-URL
     * status check.
     */
    public static void restart(boolean isOnlyWifi, AppCompatActivity context, ArrayList<String> downloadUrls) {
        if (!TDevice.hasInternet()) {
            ToastUtils.showLongToast("请检查网络");
        } else {
            final Intent intent = new Intent(context, DownloadNoticeService.class);
            intent.setAction(ACTION_RESTART_BATCH);
            intent.putStringArrayListExtra("downloadUrls", downloadUrls);
            if (isOnlyWifi && !TDevice.isWifiOpen()) {
                List<AlertMenu> alertMenus=new ArrayList<>();
                alertMenus.add(new AlertMenu("继续"));
                BottomMenuDialogFragment.newInstantiate(context.getSupportFragmentManager())
                        .setMessage("当前非WiFi环境，是否用流量继续下载？")
                        .setOnItemClickListener(alertMenus, (s, i, dialogInterface) -> {
                            context.startService(intent);
                            dialogInterface.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Pause needs no network, so there is no connectivity check or dialog.
     */
    public static void pause(Activity context, String downloadUrl) {
        final Intent intent = new Intent(context, DownloadNoticeService.class);
        intent.setAction(ACTION_PAUSE);
        intent.putExtra("downloadUrl", downloadUrl);
        context.startService(intent);
    }

    /**
     * The list is forwarded unchanged; unlike ACTION_START_BATCH, the service does not check it
     * for null or emptiness first.
     */
    public static void pause(Activity context, ArrayList<String> downloadUrls) {
        final Intent intent = new Intent(context, DownloadNoticeService.class);
        intent.setAction(ACTION_PAUSE_BATCH);
        intent.putStringArrayListExtra("downloadUrls", downloadUrls);
        context.startService(intent);
    }

    /**
     * The service calls FileDownloader.delete with the flag true and itself as listener. Results
     * arrive in the onDeleteDownloadFile* callbacks.
     */
    public static void delete(Activity context, String downloadUrl) {
        final Intent intent = new Intent(context, DownloadNoticeService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra("downloadUrl", downloadUrl);
        context.startService(intent);
    }

    /**
     * Batch delete; progress and completion come back through onDeleteDownloadFilesPrepared,
     * onDeletingDownloadFiles and onDeleteDownloadFilesCompleted.
     */
    public static void delete(Activity context, ArrayList<String> downloadUrls) {
        final Intent intent = new Intent(context, DownloadNoticeService.class);
        intent.setAction(ACTION_DELETE_BATCH);
        intent.putStringArrayListExtra("downloadUrls", downloadUrls);
        context.startService(intent);
    }

    /**
     * Returning null means the service cannot be bound and is used only through startService.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates a sticky service after killing its
        // process. Every task is then paused instead of resumed.
        if (intent == null) {
            FileDownloader.pauseAll();
            return super.onStartCommand(null, flags, startId);
        }
        // The helpers always set an action, which this String switch needs; any action not listed
        // here falls through with no effect.
        switch (intent.getAction()) {
            case ACTION_OPEN: {
                tongJi();
            }
            break;
            case ACTION_RESTART: {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                FileDownloader.reStart(downloadUrl);
            }
            break;
            case ACTION_RESTART_BATCH: {
                List<String> downloadUrls = intent.getStringArrayListExtra("downloadUrls");
                FileDownloader.reStart(downloadUrls);
            }
            break;
            case ACTION_START: {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                // A null record means the URL was never added, so it falls through to a plain
                // start.
                DownloadFileInfo tempInfo = FileDownloader.getDownloadFile(downloadUrl);
                if (tempInfo != null) {
                    // 5: completed; re-download if finished three hours or more ago
                    if (tempInfo.getStatus() == 5) {
                        // The difference is compared against 10800. A task completed two hours ago
                        // gives 7200, below the limit, so it skips the restart and reaches
                        // FileDownloader.start at the end.
                        long nowTime = StringUtils.calDateDifferent(tempInfo.getCompletedDatetime(), StringUtils.getNewTime(null));
                        if (nowTime >= 60 * 60 * 3) {
                            FileDownloader.reStart(downloadUrl);
                            // The break leaves the switch before the start call below, so each URL
                            // gets either reStart or start, never both.
                            break;
                        }
                    } else if (tempInfo.getStatus() == 0
                            || tempInfo.getStatus() == 7
                            || tempInfo.getStatus() == 8
                            || tempInfo.getStatus() == 9) {
                        // Records with status 0, 7, 8 or 9 are always restarted rather than
                        // started.
                        FileDownloader.reStart(downloadUrl);
                        break;
                    }
                }
                // Reached for unknown URLs, for tasks completed under three hours ago, and for
                // every other status.
                FileDownloader.start(downloadUrl);
            }
            break;
            case ACTION_START_BATCH: {
                List<String> downloadUrls = intent.getStringArrayListExtra("downloadUrls");
                // A null or empty list does nothing.
                if (downloadUrls != null && !downloadUrls.isEmpty()) {
                    // Applies the same rule as ACTION_START to each URL, with continue in place of
                    // break. One URL's choice does not affect the others.
                    for (String downloadUrl : downloadUrls) {
                        DownloadFileInfo tempInfo = FileDownloader.getDownloadFile(downloadUrl);
                        if (tempInfo == null) {
                            FileDownloader.start(downloadUrl);
                            continue;
                        }
                        if (tempInfo.getStatus() == 5) {
                            long nowTime = StringUtils.calDateDifferent(tempInfo.getCompletedDatetime(), StringUtils.getNewTime(null));
                            if (nowTime >= 60 * 60 * 3) {
                                FileDownloader.reStart(downloadUrl);
                                continue;
                            }
                        } else if (tempInfo.getStatus() == 0
                                || tempInfo.getStatus() == 7
                                || tempInfo.getStatus() == 8
                                || tempInfo.getStatus() == 9) {
                            FileDownloader.reStart(downloadUrl);
                            continue;
                        }
                        FileDownloader.start(downloadUrl);
                    }
                }
            }
            break;
            case ACTION_PAUSE: {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                FileDownloader.pause(downloadUrl);
            }
            break;
            case ACTION_PAUSE_BATCH: {
                List<String> downloadUrls = intent.getStringArrayListExtra("downloadUrls");
                // Pauses all listed URLs in one downloader call.
                FileDownloader.pause(downloadUrls);
            }
            break;
            case ACTION_DELETE: {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                // Deletion runs through the downloader, and this service receives the callbacks.
                FileDownloader.delete(downloadUrl, true, this);
            }
            break;
            case ACTION_DELETE_BATCH: {
                List<String> downloadUrls = intent.getStringArrayListExtra("downloadUrls");
                FileDownloader.delete(downloadUrls, true, this);
            }
            break;
        }

        // The super result sets how the system restarts the service after its process dies, which
        // ties in with the null-intent branch above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here, not in onStartCommand, means one registration per service instance,
        // because onCreate runs once while onStartCommand runs for every intent.
        FileDownloader.registerDownloadStatusListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means the status callbacks that pauseAll triggers are no longer
        // delivered to this service. Any exception is caught so destruction still completes.
        try {
            FileDownloader.unregisterDownloadStatusListener(this);
            FileDownloader.pauseAll();//暂停下载
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////OnDeleteDownloadFileListener////////////////////
    @Override
    public void onDeleteDownloadFilePrepared(DownloadFileInfo needDeleteDownloadFileInfo) {
        KLog.e("onDeleteDownloadFilePrepared");
        // Subscribers match on the tag string, so each "Download.*" tag must stay identical to the
        // one they listen for.
        EventBus.getDefault().post(new DownDeleteInfo(needDeleteDownloadFileInfo), "Download.onDeleteDownloadFilePrepared");
    }

    @Override
    public void onDeleteDownloadFileSuccess(DownloadFileInfo deletedDownloadFileInfo) {
        KLog.e("onDeleteDownloadFileSuccess");
        // After the success event, the counts are refreshed because the task list has shrunk.
        EventBus.getDefault().post(new DownDeleteInfo(deletedDownloadFileInfo), "Download.onDeleteDownloadFileSuccess");
        //删除成功
        tongJi();
        // When no records remain, the "RedNotice" preference is set to false.
        // onFileDownloadStatusWaiting sets it back to true.
        List<DownloadFileInfo> temps = FileDownloader.getDownloadFiles();
        if (temps == null || temps.isEmpty()) {
            SPUtil.putBoolean("RedNotice", false);
        }
    }

    @Override
    public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
        KLog.e("onDeleteDownloadFileFailed");
        // The fail reason travels inside DownDeleteInfo, so subscribers can tell why the delete
        // failed.
        EventBus.getDefault().post(new DownDeleteInfo(downloadFileInfo, failReason), "Download.onDeleteDownloadFileFailed");
    }

    @Override
    public void onDeleteDownloadFilesPrepared(List<DownloadFileInfo> needDeleteDownloadFileInfos) {
        KLog.e("onDeleteDownloadFilesPrepared");
        // Sent once before a batch delete begins, carrying the whole list to be deleted.
        EventBus.getDefault().post(new DownDeleteInfo(needDeleteDownloadFileInfos), "Download.onDeleteDownloadFilesPrepared");
    }

    @Override
    public void onDeletingDownloadFiles(List<DownloadFileInfo> needDeleteDownloadFileInfos, List<DownloadFileInfo> succeedDeletedDownloadFileInfos,
                                        List<DownloadFileInfo> skippedDownloadFileInfos, DownloadFileInfo deletingDownloadFileInfo) {
        KLog.e("onDeletingDownloadFiles");
        // Called for each file during a batch. All three lists and the current file go into one
        // DownDeleteInfo, so subscribers can show progress.
        EventBus.getDefault().post(new DownDeleteInfo(needDeleteDownloadFileInfos, succeedDeletedDownloadFileInfos, skippedDownloadFileInfos, deletingDownloadFileInfo), "Download.onDeletingDownloadFiles");
    }

    @Override
    public void onDeleteDownloadFilesCompleted(List<DownloadFileInfo> needDeleteDownloadFileInfos, List<DownloadFileInfo> succeedDeletedDownloadFileInfos) {
        KLog.e("onDeleteDownloadFilesCompleted");
        // After the batch-completed event, the counts are refreshed and "RedNotice" is cleared
        // when nothing is left, just as for a single delete.
        EventBus.getDefault().post(new DownDeleteInfo(needDeleteDownloadFileInfos, succeedDeletedDownloadFileInfos), "Download.onDeleteDownloadFilesCompleted");
        //批量删除完成
        tongJi();
        List<DownloadFileInfo> temps = FileDownloader.getDownloadFiles();
        if (temps == null || temps.isEmpty()) {
            SPUtil.putBoolean("RedNotice", false);
        }
    }

    //////////////////////OnRetryableFileDownloadStatusListener/////////////////
    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
        KLog.e("onFileDownloadStatusRetrying");
        // Only the file info is forwarded; retryTimes is not put into the event.
        EventBus.getDefault().post(new DownInfo(downloadFileInfo), "Download.onFileDownloadStatusRetrying");
    }

    ///////////////////OnFileDownloadStatusListener.onFileDownloadStatusXXX()///////////////
    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        KLog.e("onFileDownloadStatusWaiting");
        // A waiting task starts a recount and sets "RedNotice" to true, which the delete callbacks
        // clear once no records remain.
        EventBus.getDefault().post(new DownInfo(downloadFileInfo), "Download.onFileDownloadStatusWaiting");
        //等待
        tongJi();
        SPUtil.putBoolean("RedNotice", true);
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        KLog.e("onFileDownloadStatusPreparing");
        // Only logs and forwards the event; the counts are not refreshed in this state.
        EventBus.getDefault().post(new DownInfo(downloadFileInfo), "Download.onFileDownloadStatusPreparing");
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        // Forwarded without logging or a recount.
        EventBus.getDefault().post(new DownInfo(downloadFileInfo), "Download.onFileDownloadStatusPrepared");
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        // This fires on every progress tick. It sends speed and remaining time, then posts true on
        // the running tag directly instead of calling tongJi, so ticks do not rebuild the
        // notification each time.
        EventBus.getDefault().post(new DownInfo(downloadFileInfo, downloadSpeed, remainingTime), "Download.onFileDownloadStatusDownloading");
        EventBus.getDefault().post(true, "Download.onTaskRunningSizeBool");
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        KLog.e("onFileDownloadStatusPaused");
        // The recount lets the ongoing notification be cancelled once the last running task
        // pauses.
        EventBus.getDefault().post(new DownInfo(downloadFileInfo), "Download.onFileDownloadStatusPaused");
        //暂停
        tongJi();
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        KLog.e("onFileDownloadStatusCompleted");
        EventBus.getDefault().post(new DownInfo(downloadFileInfo), "Download.onFileDownloadStatusCompleted");
        //完成
        tongJi();
        // The random value, from 0 to Integer.MAX_VALUE minus 1, serves as both request code and
        // notification id. Each completion therefore gets its own notification and PendingIntent
        // instead of replacing an earlier one.
        int rqCode = new Random().nextInt(Integer.MAX_VALUE);
        Intent download;
        download = new Intent(getApplicationContext(), DownloadActivity.class);
        // The action and the "filePath" extra tell DownloadActivity that it was opened from a
        // completion notice and which file it concerns.
        download.setAction(ACTION_NOTIFY_COMPLETED);
        download.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        download.putExtra("filePath", downloadFileInfo.getFilePath());
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), rqCode, download, Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Posts an auto-cancelling notice titled with the file name.
            NotifyManager.createDownload(getApplicationContext()).notify(rqCode
                    , Notification.FLAG_AUTO_CANCEL
                    , true
                    , R.mipmap.icon_notice
                    , R.mipmap.ic_launcher_notice
                    , pendingIntent
                    , null
                    , downloadFileInfo.getFileName()
                    , "已下载完成");
            // Installation is attempted only when TDevice.getApkInfo returns a value for the saved
            // path; any other file gets only the notification.
            if (TDevice.getApkInfo(getApplicationContext(), downloadFileInfo.getFilePath()) != null) {
                TDevice.installAPK(getApplicationContext(), new File(downloadFileInfo.getFilePath()), "com.belnenia.laijie");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileDownloadStatusFailed(String downloadUrl, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
        KLog.e("onFileDownloadStatusFailed");
        EventBus.getDefault().post(new DownInfo(downloadFileInfo), "Download.onFileDownloadStatusFailed");
        //失败
        tongJi();
        // Same random id scheme as completion. The failure intent carries no action or extras, so
        // DownloadActivity opens in its default state.
        int rqCode = new Random().nextInt(Integer.MAX_VALUE);
        Intent download = new Intent(getApplicationContext(), DownloadActivity.class);
        download.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                rqCode,
                download,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            NotifyManager.createDownload(getApplicationContext()).notify(rqCode
                    , Notification.FLAG_AUTO_CANCEL
                    , true
                    , R.mipmap.icon_notice
                    , R.mipmap.ic_launcher_notice
                    , pendingIntent
                    , null
                    , downloadFileInfo.getFileName()
                    , "下载失败");
        } catch (Exception e) {
            // A notification error is logged and swallowed; the failure event and recount have
            // already happened.
            e.printStackTrace();
            KLog.e("通知错误");
        }
    }

    /**
     * Recounts every record, posts the totals on four EventBus tags, and keeps the single ongoing
     * notification with id 0 in step with the number of running tasks.
     */
    private void tongJi() {
        int run = 0;
        int finished = 0;
        int unFinished = 0;

        List<DownloadFileInfo> temps = FileDownloader.getDownloadFiles();
        if (temps == null || temps.isEmpty()) {
            run = 0;
            finished = 0;
            unFinished = 0;
        }
        // A null list gives a size of 0, so the loop below is skipped and every count is posted as
        // 0.
        int temSize = temps == null ? 0 : temps.size();
        // Example: statuses [5, 2, 0, 4, 7] give finished 1, unFinished 4 and run 2. Only the 2
        // and the 4 count as running, while 0 and 7 are unfinished but not running.
        for (int i = 0; i < temSize; i++) {
            DownloadFileInfo obj = temps.get(i);
            // 5: completed; 1-4 count as running
            if (obj.getStatus() == 5) {
                finished++;
            } else if (obj.getStatus() != 5) {
                unFinished++;
                if (obj.getStatus() == 4
                        || obj.getStatus() == 3
                        || obj.getStatus() == 2
                        || obj.getStatus() == 1) {
                    run++;
                }
            }

        }
        // Subscribers to the boolean tag get true whenever at least one task is running. This is
        // the same tag that the downloading callback posts true on.
        if (run > 0) {
            EventBus.getDefault().post(true, "Download.onTaskRunningSizeBool");
        } else {
            EventBus.getDefault().post(false, "Download.onTaskRunningSizeBool");
        }
        // All three counts are posted on every call, including when all of them are zero.
        EventBus.getDefault().post(run, "Download.onTaskRunningSize");
        EventBus.getDefault().post(finished, "Download.onTaskCompleteSize");
        EventBus.getDefault().post(unFinished, "Download.onTaskUnCompleteSize");

        try {
            // With nothing running, notification 0 is cancelled. Otherwise it is rebuilt with the
            // current count, for example run 2 shows "您有2个正在下载".
            if (run <= 0) {
                NotifyManager.createDownload(getApplicationContext()).cancel(0);
            } else {
                Intent download = new Intent(getApplicationContext(), DownloadActivity.class);
                download.setAction(ACTION_NOTIFY_DOWNING);
                download.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The fixed request code 1 means each recount reuses the same PendingIntent slot,
                // not a new one.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        1,
                        download,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Reusing id 0 replaces the previous ongoing notice, so only one ever shows. It is
                // marked no-clear so the user cannot swipe it away while downloads run.
                NotifyManager.createDownload(getApplicationContext()).notify(0
                        , Notification.FLAG_NO_CLEAR
                        , false
                        , R.mipmap.icon_notice
                        , R.mipmap.ic_launcher_notice
                        , pendingIntent
                        , null
                        , "下载管理"
                        , "您有" + run + "个正在下载");
            }
        } catch (Exception e) {
            // A notification error is logged and swallowed, so the counts posted above still reach
            // their subscribers.
            e.printStackTrace();
            KLog.e("通知错误");
        }

    }
}
