/*
 * Shows the download list and the recommended loan platforms in one adapter, and turns user taps
 * into commands for DownloadNoticeService (start, pause, restart, delete). Local tasks come from
 * FileDownloader, and platforms come from a server request whose reply arrives in onNext. Download
 * progress and deletion results come back as EventBus events with "Download." tags. The subscriber
 * methods update rows through the adapter, so the bus registration in initView must be paired with
 * the one in onDestroy. Notification intents are handled both on creation and when a new intent
 * reaches an existing instance.
 */
package com.belnenia.laijie.ui.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.FileUtil;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.download.adapter.DownloadAdapter;
import com.belnenia.laijie.ui.download.entity.DownDeleteInfo;
import com.belnenia.laijie.ui.download.entity.DownInfo;
import com.belnenia.notification.NotifyManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

public class DownloadActivity extends BaseRxActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private RecyclerView mRecyclerView;
    private DownloadAdapter mAdapter;
    private LoanProductApi mListApi;

    /**
     * Opens the notice service before starting this screen.
     */
    public static void show(Activity activity) {
        DownloadNoticeService.open(activity);
        Intent intent = new Intent(activity, DownloadActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The URL is downloaded at once only on Wi-Fi. On another network, a bottom menu asks whether
     * to continue using mobile data, and only the "continue" item starts the download and opens
     * the list. Without any connection the method only shows a toast.
     */
    public static void downloadOpenActivity(AppCompatActivity activity, final String url) {
        if (!TDevice.hasInternet()) {
            ToastUtils.showLongToast("请检查网络");
        } else {
            // The intent is built before the dialog so that the click lambda can start the same
            // screen later.
            final Intent intent = new Intent(activity, DownloadActivity.class);
            if (!TDevice.isWifiOpen()) {
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("继续"));
                BottomMenuDialogFragment.newInstantiate(activity.getSupportFragmentManager())
                        .setMessage("当前非WiFi环境，是否用流量继续下载？")
                        .setOnItemClickListener(menus, (v, position, dialog) -> {
                            DownloadNoticeService.start(false, activity, url);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            } else {
                DownloadNoticeService.start(false, activity, url);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Counts the tasks whose status is not 5. It also cancels download notification 0 when no task
     * has status 1 to 4, and stores whether the count is positive under "RedNotice". For example,
     * statuses [5, 1, 6] give a size of 2 with isRun true, so the notification stays and the flag
     * is set to true. A null or empty list cancels the notification and returns 0, but the stored
     * flag is not changed in that case.
     */
    public static int unfinishedSize(AppCompatActivity activity) {
        int size = 0;
        List<DownloadFileInfo> temps = FileDownloader.getDownloadFiles();
        if (temps != null && !temps.isEmpty()) {
            boolean isRun = false;
            int tempSize = temps.size();
            DownloadFileInfo item;
            for (int i = 0; i < tempSize; i++) {
                item = temps.get(i);
                if (item.getStatus() != 5) {
                    size += 1;
                    if (item.getStatus() == 4 || item.getStatus() == 2
                            || item.getStatus() == 3 || item.getStatus() == 1) {
                        isRun = true;
                    }
                }
            }
            if (!isRun) {
                NotifyManager.createDownload(activity).cancel(0);
            }
            if (size > 0) {
                SPUtil.putBoolean("RedNotice", true);
            } else {
                SPUtil.putBoolean("RedNotice", false);
            }
        } else {
            NotifyManager.createDownload(activity).cancel(0);
        }
        return size;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView() {
        setTitle("我的下载");
        setOnBackListener(null);
        EventBus.getDefault().register(this);
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the activity itself rather than a plain context.
        mAdapter = new DownloadAdapter(DownloadActivity.this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        // Notification actions are handled here for the launching intent, and in onNewIntent for
        // intents delivered later.
        initNotifyAction(getIntent());
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // Local tasks are shown at once. The platform list is requested afterwards and added when
        // onNext receives the reply.
        List<DownloadFileInfo> temps = FileDownloader.getDownloadFiles();
        mAdapter.setNewDownloadData(temps);
        mListApi = new LoanProductApi("laiJiePlatformNService?method=getRecommendPlatform");
        startPost(mListApi);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initNotifyAction(intent);
    }

    /**
     * Acts on two notification actions. For the completed action, the APK at the "filePath" extra
     * is installed, but only if it can be read as package info. For the downloading action,
     * notification 0 is cancelled when no task has status 1 to 4, so tapping a stale progress
     * notification clears it. Any exception, such as a missing extra, is caught and only printed.
     */
    private void initNotifyAction(Intent intent) {
        KLog.e("通知点击----下载完成");
        try {
            if (intent != null) {
                if ("com.belnenia.laijie_download_notify_completed".equals(intent.getAction())) {
                    String filePath = intent.getStringExtra("filePath");
                    if (TDevice.getApkInfo(getApplicationContext(), filePath) != null) {
                        TDevice.installAPK(getApplicationContext(), new File(filePath), "com.belnenia.laijie");
                    }
                } else if ("com.belnenia.laijie_download_notify_downing".equals(intent.getAction())) {
                    List<DownloadFileInfo> temps = FileDownloader.getDownloadFiles();
                    if (temps != null && !temps.isEmpty()) {
                        boolean isRun = false;
                        int tempSize = temps.size();
                        DownloadFileInfo item;
                        for (int i = 0; i < tempSize; i++) {
                            item = temps.get(i);
                            if (item.getStatus() == 4 || item.getStatus() == 2
                                    || item.getStatus() == 3 || item.getStatus() == 1) {
                                isRun = true;
                            }
                        }
                        if (!isRun) {
                            NotifyManager.createDownload(DownloadActivity.this).cancel(0);
                        }
                    } else {
                        NotifyManager.createDownload(DownloadActivity.this).cancel(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> baseResultEntity, String method) {
        // Only replies to the recommended-platform request are handled. Replies to any other
        // request are ignored here.
        if (mListApi.isMethod(method)) {
            // The JSON result is parsed into a page of LoanPlatform items, and the cast relies on
            // the TypeReference given.
            BasePageEntity<LoanPlatform> mResult = (BasePageEntity<LoanPlatform>) stringToEntity(
                    baseResultEntity.getResult(),
                    new TypeReference<BasePageEntity<LoanPlatform>>() {
                    });
            mAdapter.setNewLoanPlatformData(mResult.getItems());
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The row is looked up by adapter position, so the adapter's data must hold DownInfo
        // items.
        DownInfo item = (DownInfo) mAdapter.getData().get(i);
        if (item != null) {
            // item types 11 and 0 have no child actions
            if (item.getItemType() == 11
                    || item.getItemType() == 0) {
                return;
            }
            switch (view.getId()) {
                case R.id.item_download_group_button:
                    // On a type 10 row, the group button asks for confirmation and then deletes
                    // every finished download URL. On other rows, it starts all unfinished URLs
                    // with no prompt.
                    if (item.getItemType() == 10) {
                        List<AlertMenu> clearMenus = new ArrayList<>();
                        clearMenus.add(new AlertMenu("清空", Color.parseColor("#de2121")));
                        BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                                .setMessage("是否清空全部已完成的下载任务？")
                                .setOnItemClickListener(clearMenus, (v, position, dialog) -> {
                                    DownloadNoticeService.delete(DownloadActivity.this, mAdapter.getFinishedDownloadUrl());
                                    dialog.dismiss();
                                })
                                .setOnCancelListener(null)
                                .show();
                    } else {
                        DownloadNoticeService.start(DownloadActivity.this, mAdapter.getUnfinishedDownloadUrl());
                    }
                    break;
                case R.id.item_download_caozuo:
                    clickDownload(item);
                    break;
                // The row is not removed here. It disappears only when the service reports success
                // through onDeleteDownloadFileSuccess, so a failed delete leaves it in place.
                case R.id.item_download_delete:
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage("删除任务将同时删除已下载的本地文件，确定删除")
                            .setOnItemClickListener(menus, (v, position, dialog) -> {
                                DownloadNoticeService.delete(DownloadActivity.this, item.getDownloadFileInfo().getUrl());
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();
                    break;
            }
        }
    }

    /**
     * Only type 11 rows react to a tap. They carry a loan platform and open its detail screen by
     * platform id.
     */
    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        DownInfo item = (DownInfo) mAdapter.getData().get(i);
        if (item != null) {
            switch (item.getItemType()) {
                case 11:
                    LoanProductDetailActivity.show(DownloadActivity.this, item.getLoanPlatform().getPlatformid());
                    break;
            }
        }
    }

    /**
     * Maps the task's status to an action. Statuses 0, 7, 8 and 9 restart the task, 1 to 4 pause
     * it, 6 starts it, and 5 opens the file checks. Any other status does nothing.
     */
    private void clickDownload(DownInfo info) {
        switch (info.getDownloadFileInfo().getStatus()) {
            case 0:
            case 7:
                DownloadNoticeService.restart(DownloadActivity.this, info.getDownloadFileInfo().getUrl());
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                DownloadNoticeService.pause(DownloadActivity.this, info.getDownloadFileInfo().getUrl());
                break;
            case 5:
                try {
                    // If the file at the stored path is missing, a notice is shown and the task is
                    // deleted once that dialog is dismissed.
                    if (!FileUtil.checkFilePathExists(info.getDownloadFileInfo().getFilePath())) {
                        BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                                .setMessage("文件被删除或不存在！")
                                .setOnCancelListener("确定", -1, -1.0F, null)
                                .setOnDismissListener(dialog -> {
                                    DownloadNoticeService.delete(DownloadActivity.this, info.getDownloadFileInfo().getUrl());
                                })
                                .show();
                    } else {
                        if (info.isCanInstall()) {
                            // An installable file that cannot be read as package info is reported
                            // as damaged, and its task is deleted when the dialog closes.
                            if (TDevice.getApkInfo(getApplicationContext(), info.getDownloadFileInfo().getFilePath()) != null) {
                                TDevice.installAPK(DownloadActivity.this, new File(info.getDownloadFileInfo().getFilePath()), "com.belnenia.laijie");
                            } else {
                                BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                                        .setMessage("安装包已损坏！")
                                        .setOnCancelListener("确定", -1, -1.0F, null)
                                        .setOnDismissListener(dialog -> {
                                            DownloadNoticeService.delete(DownloadActivity.this, info.getDownloadFileInfo().getUrl());
                                        })
                                        .show();
                            }
                        } else {
                            // The save location is shown relative to external storage. For
                            // example, "/storage/emulated/0/Download/a.apk" is shown as
                            // "/Download/a.apk" when that is the storage root.
                            BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                                    .setMessage("保存位置：" + info.getDownloadFileInfo().getFilePath()
                                            .replace(Environment.getExternalStorageDirectory().toString(), ""))
                                    .setOnCancelListener("确定", -1, -1.0F, null)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                DownloadNoticeService.start(DownloadActivity.this, info.getDownloadFileInfo().getUrl());
                break;
            case 8:
            case 9:
                DownloadNoticeService.restart(DownloadActivity.this, info.getDownloadFileInfo().getUrl());
                break;
        }
    }

    /**
     * Delete events arrive by exact tag match. Of these, only single-file success and batch
     * completion change the list.
     */
    @Subscriber(tag = "Download.onDeleteDownloadFilePrepared")
    public void onDeleteDownloadFilePrepared(DownDeleteInfo downDeleteInfo) {
    }

    @Subscriber(tag = "Download.onDeleteDownloadFileSuccess")
    public void onDeleteDownloadFileSuccess(DownDeleteInfo downDeleteInfo) {
        // Removes just the one row whose file was deleted.
        mAdapter.removeDownload(downDeleteInfo.getDownloadFileInfo());
    }

    @Subscriber(tag = "Download.onDeleteDownloadFileFailed")
    public void onDeleteDownloadFileFailed(DownDeleteInfo downDeleteInfo) {
    }

    @Subscriber(tag = "Download.onDeleteDownloadFilesPrepared")
    public void onDeleteDownloadFilesPrepared(DownDeleteInfo downDeleteInfo) {
    }

    @Subscriber(tag = "Download.onDeletingDownloadFiles")
    public void onDeletingDownloadFiles(DownDeleteInfo downDeleteInfo) {
    }

    @Subscriber(tag = "Download.onDeleteDownloadFilesCompleted")
    public void onDeleteDownloadFilesCompleted(DownDeleteInfo downDeleteInfo) {
        // Removes every row in the batch that was actually deleted.
        mAdapter.removeDownload(downDeleteInfo.getDownloadFilesDeleted());
    }

    /**
     * Status changes refresh the row's state through updateState, while the downloading event
     * below updates progress through setProgress.
     */
    @Subscriber(tag = "Download.onFileDownloadStatusRetrying")
    public void onFileDownloadStatusRetrying(DownInfo downInfo) {
        mAdapter.updateState(downInfo);
    }

    @Subscriber(tag = "Download.onFileDownloadStatusWaiting")
    public void onFileDownloadStatusWaiting(DownInfo downInfo) {
        mAdapter.updateState(downInfo);
    }

    @Subscriber(tag = "Download.onFileDownloadStatusPreparing")
    public void onFileDownloadStatusPreparing(DownInfo downInfo) {
        mAdapter.updateState(downInfo);
    }

    @Subscriber(tag = "Download.onFileDownloadStatusPrepared")
    public void onFileDownloadStatusPrepared(DownInfo downInfo) {
        mAdapter.updateState(downInfo);
    }

    @Subscriber(tag = "Download.onFileDownloadStatusDownloading")
    public void onFileDownloadStatusDownloading(DownInfo downInfo) {
        // This event fires repeatedly during a transfer, which is why row change animations are
        // turned off in initView.
        mAdapter.setProgress(downInfo);
    }

    @Subscriber(tag = "Download.onFileDownloadStatusPaused")
    public void onFileDownloadStatusPaused(DownInfo downInfo) {
        mAdapter.updateState(downInfo);
    }

    @Subscriber(tag = "Download.onFileDownloadStatusCompleted")
    public void onFileDownloadStatusCompleted(DownInfo downInfo) {
        mAdapter.updateState(downInfo);
    }

    @Subscriber(tag = "Download.onFileDownloadStatusFailed")
    public void onFileDownloadStatusFailed(DownInfo downInfo) {
        mAdapter.updateState(downInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in initView. It stops the bus from keeping and
        // calling into the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
