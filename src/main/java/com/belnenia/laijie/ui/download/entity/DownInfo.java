/*
 * Wraps one row of the download list for a multi-type RecyclerView adapter: an empty placeholder,
 * a loan platform entry, or a download file whose row type comes from its download status. The
 * type is chosen once in the constructor and returned by getItemType. A null argument to the loan
 * or file constructors leaves the type at -1, which matches none of the TYPE constants. Speed,
 * remaining time, apk info and the install flag are extra display state set through chaining
 * setters.
 */
package com.belnenia.laijie.ui.download.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.belnenia.jtools.ApkInfo;
import com.belnenia.laijie.entity.resulte.LoanPlatform;

import org.wlf.filedownloader.DownloadFileInfo;

public class DownInfo implements MultiItemEntity{
    /**
     * Row types returned by getItemType, which the adapter uses to pick a layout.
     */
    public static final int TYPE_DOWN_EMPTY = 0x00;
    public static final int TYPE_DOWNLOADING = 0x01;
    public static final int TYPE_COMPLETED = 0x0a;
    public static final int TYPE_LOAN = 0x0b;

    private LoanPlatform loanPlatform;
    private DownloadFileInfo downloadFileInfo;
    /** 下载速度，仅 downloadingFile 时有效 */
    private float downloadSpeed;
    /** 下载剩余时间，仅 downloadingFile 时有效 */
    private long remainingTime;
    /** 安装包信息 */
    private ApkInfo apkInfo;
    /** 是否可以安装 */
    private boolean isCanInstall = false;
    /**
     * Stays -1 when a constructor receives null or when the status maps to no known type.
     */
    private int mItemType = -1;
    /**
     * 创建空数据
     */
    public DownInfo() {
        mItemType = TYPE_DOWN_EMPTY;
    }
    /**
     * 创建金融数据
     */
    public DownInfo(LoanPlatform loanPlatform) {
        if (loanPlatform != null){
            mItemType = TYPE_LOAN;
            this.loanPlatform = loanPlatform;
        }
    }
    /**
     * 根据下载文件创建数据，类型由下载状态决定
     */
    public DownInfo(DownloadFileInfo downloadFileInfo) {
        if (downloadFileInfo != null){
            this.mItemType = statusToType(downloadFileInfo.getStatus());
            this.downloadFileInfo = downloadFileInfo;
            // A plain file row starts with zero speed and zero remaining time; the other
            // constructor supplies live values instead.
            this.downloadSpeed = 0.0f;
            this.remainingTime = 0;
        }
    }

    /**
     * 根据下载文件创建数据，并带上下载速度和剩余时间
     */
    public DownInfo(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        if (downloadFileInfo != null){
            this.mItemType = statusToType(downloadFileInfo.getStatus());
            this.downloadFileInfo = downloadFileInfo;
            this.downloadSpeed = downloadSpeed;
            this.remainingTime = remainingTime;
        }
    }

    public boolean isCanInstall() {
        return isCanInstall;
    }

    public DownInfo setCanInstall(boolean canInstall) {
        isCanInstall = canInstall;
        return this;
    }

    public DownloadFileInfo getDownloadFileInfo() {
        return downloadFileInfo;
    }

    /**
     * Replaces the file but does not recompute mItemType, so a row whose status moves from
     * downloading to completed needs a new DownInfo to get the completed type.
     */
    public DownInfo setDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
        this.downloadFileInfo = downloadFileInfo;
        return this;
    }
    public LoanPlatform getLoanPlatform() {
        return loanPlatform;
    }

    public DownInfo setLoanPlatform(LoanPlatform loanPlatform) {
        this.loanPlatform = loanPlatform;
        return this;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public DownInfo setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
        return this;
    }

    /** 下载速度，仅 downloadingFile 时有效 */
    public float getDownloadSpeed() {
        return downloadSpeed;
    }

    /** 下载速度，仅 downloadingFile 时有效 */
    public DownInfo setDownloadSpeed(float downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
        return this;
    }

    /** 下载剩余时间，仅 downloadingFile 时有效 */
    public long getRemainingTime() {
        return remainingTime;
    }

    /** 下载剩余时间，仅 downloadingFile 时有效 */
    public DownInfo setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
        return this;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    /**
     * 下载状态转列表条目类型：5 为已完成，其余已知状态为下载中
     */
    private int statusToType(int status) {
        // For example, status 5 gives TYPE_COMPLETED (0x0a) and status 6 falls through the case
        // list to TYPE_DOWNLOADING (0x01).
        int type;
        switch (status) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                type = TYPE_DOWNLOADING;
                break;
            case 5:
                type = TYPE_COMPLETED;
                break;
            default:
                // Any status outside 0 to 9, for example 10 or a negative value, gives -1, the
                // same value as an unset row.
                type = -1;
        }
        return type;
    }
}
