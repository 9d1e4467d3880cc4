/*
 * Carries the data of one file-deletion callback from the downloader library to the download UI.
 * An event holds either a single file with an optional failure reason, or the batch lists of files
 * to delete, already deleted and skipped, plus the file being deleted now. Each constructor fills
 * only the fields its event needs and leaves the rest null, so a reader must null-check any getter
 * whose field that event does not set. Setters return this, so a caller can chain them after any
 * constructor.
 */
package com.belnenia.laijie.ui.download.entity;

import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * 描述：汇总删除下载文件时的各项信息（待删除、已删除、跳过、正在删除的文件及失败原因）
 */
public class DownDeleteInfo {
    /**
     * 被删除的下载文件信息
     */
    private DownloadFileInfo downloadFileInfo;
    /**
     * 删除下载文件失败的原因
     */
    private OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason;
    /**
     * 需要删除的文件列表
     */
    private List<DownloadFileInfo> downloadFilesNeedDelete;
    /**
     * 已删除的下载文件列表
     */
    private List<DownloadFileInfo> downloadFilesDeleted;
    /**
     * 正在删除的下载文件信息
     */
    private DownloadFileInfo downloadFileDeleting;
    /**
     * 跳过的下载文件列表
     */
    private List<DownloadFileInfo> downloadFilesSkip;

    /**
     * Single-file form: failReason and every list field stay null.
     */
    public DownDeleteInfo(DownloadFileInfo downloadFileInfo) {
        this.downloadFileInfo = downloadFileInfo;
    }

    /**
     * Single-file form that also records why the deletion failed.
     */
    public DownDeleteInfo(DownloadFileInfo downloadFileInfo, OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
        this.downloadFileInfo = downloadFileInfo;
        this.failReason = failReason;
    }

    /**
     * Batch form where only the queue of files to delete is known; the deleted list, skip list and
     * current file stay null.
     */
    public DownDeleteInfo(List<DownloadFileInfo> downloadFilesNeedDelete) {
        this.downloadFilesNeedDelete = downloadFilesNeedDelete;
    }

    /**
     * Batch progress form; the lists are stored by reference, not copied, so later changes the
     * caller makes to them show through the getters.
     */
    public DownDeleteInfo(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted, List<DownloadFileInfo> downloadFilesSkip, DownloadFileInfo downloadFileDeleting) {
        this.downloadFilesNeedDelete = downloadFilesNeedDelete;
        this.downloadFilesDeleted = downloadFilesDeleted;
        this.downloadFilesSkip = downloadFilesSkip;
        this.downloadFileDeleting = downloadFileDeleting;
    }

    /**
     * Batch form with only the queued and deleted lists; downloadFilesSkip and
     * downloadFileDeleting stay null.
     */
    public DownDeleteInfo(List<DownloadFileInfo> downloadFilesNeedDelete, List<DownloadFileInfo> downloadFilesDeleted) {
        this.downloadFilesNeedDelete = downloadFilesNeedDelete;
        this.downloadFilesDeleted = downloadFilesDeleted;
    }

    public DownloadFileInfo getDownloadFileInfo() {
        return downloadFileInfo;
    }

    /**
     * Returns this for chaining, the same pattern every setter below follows.
     */
    public DownDeleteInfo setDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
        this.downloadFileInfo = downloadFileInfo;
        return this;
    }

    public OnDeleteDownloadFileListener.DeleteDownloadFileFailReason getFailReason() {
        return failReason;
    }

    public DownDeleteInfo setFailReason(OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
        this.failReason = failReason;
        return this;
    }

    public List<DownloadFileInfo> getDownloadFilesNeedDelete() {
        return downloadFilesNeedDelete;
    }

    public DownDeleteInfo setDownloadFilesNeedDelete(List<DownloadFileInfo> downloadFilesNeedDelete) {
        this.downloadFilesNeedDelete = downloadFilesNeedDelete;
        return this;
    }

    public List<DownloadFileInfo> getDownloadFilesDeleted() {
        return downloadFilesDeleted;
    }

    public DownDeleteInfo setDownloadFilesDeleted(List<DownloadFileInfo> downloadFilesDeleted) {
        this.downloadFilesDeleted = downloadFilesDeleted;
        return this;
    }

    public List<DownloadFileInfo> getDownloadFilesSkip() {
        return downloadFilesSkip;
    }

    public DownDeleteInfo setDownloadFilesSkip(List<DownloadFileInfo> downloadFilesSkip) {
        this.downloadFilesSkip = downloadFilesSkip;
        return this;
    }

    public DownloadFileInfo getDownloadFileDeleting() {
        return downloadFileDeleting;
    }

    public DownDeleteInfo setDownloadFileDeleting(DownloadFileInfo downloadFileDeleting) {
        this.downloadFileDeleting = downloadFileDeleting;
        return this;
    }
}
