/*
 * Backs the download screen's list with one mixed row list. The list holds four kinds of rows:
 * in-progress downloads (type 1), finished downloads (type 10), recommended loan platforms (type
 * 11), and a type-0 placeholder shown when no download rows remain. The public mutators replace,
 * update or remove download rows, which they match by URL suffix. They then call sorting() or
 * isHashDownload(), which reorder the list and refresh the view. convert() draws each row and
 * shows a group header only on the first row of each type by looking at the row before it, so it
 * depends on the list staying sorted by type.
 */
package com.belnenia.laijie.ui.download.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.ApkInfo;
import com.belnenia.jtools.utils.FileUtil;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.ui.download.DownloadActivity;
import com.belnenia.laijie.ui.download.DownloadNoticeService;
import com.belnenia.laijie.ui.download.entity.DownInfo;
import com.belnenia.laijie.ui.download.widgit.DownloadProgressButton;
import com.belnenia.laijie.widget.RecyclerLabelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * The public mutators and the private helpers they call are synchronized on the adapter instance.
 * Java monitors are reentrant, so nested calls such as sorting() from inside setProgress() do not
 * block. The two URL getters are not synchronized.
 */
public class DownloadAdapter extends BaseMultiItemQuickAdapter<DownInfo, BaseViewHolder> {

    /**
     * Holding the activity weakly lets the adapter outlive it without keeping it in memory. Each
     * get() returns null once the activity has been collected.
     */
    private WeakReference<DownloadActivity> mWeekActivity;

    /**
     * Starts from an empty mutable list. Types 1 and 10 share one layout, and convert() fills it
     * differently by view type.
     */
    public DownloadAdapter(DownloadActivity activity) {
        super(new ArrayList<DownInfo>());
        this.mWeekActivity = new WeakReference<>(activity);

        //0 空, 1 进行中, 10 已完成, 11 推荐平台
        addItemType(0, R.layout.adapter_download_empty);
        addItemType(1, R.layout.adapter_download);
        addItemType(10, R.layout.adapter_download);
        addItemType(11, R.layout.adapter_download_loan_platform);
    }

    /**
     * Replaces all download rows and the placeholder while keeping any loan-platform rows. An
     * empty or null list leaves only the placeholder.
     */
    public synchronized void setNewDownloadData(List<DownloadFileInfo> entities) {
        List<DownInfo> removeList = new ArrayList<>();
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = getData().get(i);
            // The test keeps only type-11 rows. The placeholder goes too, because 0 is also not
            // 11.
            if (item.getItemType() != 11 || item.getItemType() == 0) {
                removeList.add(item);
            }
        }
        mData.removeAll(removeList);

        // With no downloads, a placeholder built by the no-argument DownInfo constructor is added
        // in place of the download rows.
        if (null == entities || entities.isEmpty()) {
            mData.add(new DownInfo());
            notifyDataSetChanged();
        } else {
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                DownloadFileInfo item = entities.get(i);
                mData.add(new DownInfo(item));
            }
            // sorting() also notifies the view, so no separate notify call is needed here.
            sorting();
        }
    }

    /**
     * Swaps out only the type-11 rows, leaving download rows and the placeholder in place. A null
     * or empty list just removes the old platform rows.
     */
    public synchronized void setNewLoanPlatformData(List<LoanPlatform> loanPlatforms) {
        List<DownInfo> removeList = new ArrayList<>();
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = getData().get(i);
            if (item.getItemType() == 11) {
                removeList.add(item);
            }
        }
        mData.removeAll(removeList);

        // Nothing was added, so only the removals need a refresh.
        if (null == loanPlatforms || loanPlatforms.isEmpty()) {
            notifyDataSetChanged();
        } else {
            int size = loanPlatforms.size();
            for (int i = 0; i < size; i++) {
                LoanPlatform item = loanPlatforms.get(i);
                mData.add(new DownInfo(item));
            }
            sorting();
        }
    }

    /**
     * Removes the first download row whose stored URL ends with the given URL. It then lets
     * isHashDownload() restore the placeholder if no download rows are left.
     */
    public synchronized void removeDownload(DownloadFileInfo info) {
        String url = info.getUrl();
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = getData().get(i);
            if (item.getItemType() == 11 || item.getItemType() == 0) {
                continue;
            }
            // Matching uses endsWith rather than equals, so a shorter URL can match a longer
            // stored one.
            if (item.getDownloadFileInfo().getUrl().endsWith(url)) {
                mData.remove(i);
                notifyItemRemoved(i);
                // Breaking right after the removal also keeps the loop from indexing with the
                // stale dataSize bound, which is now one larger than the list.
                break;
            }
        }
        // isHashDownload() calls notifyDataSetChanged() in both of its branches, so the whole list
        // is redrawn after the item-removed notification.
        isHashDownload();
    }

    /**
     * Collects every download row whose URL ends with any of the given URLs, then removes them in
     * one pass. Several stored rows can match one input, and each is removed. The change is only
     * shown through isHashDownload()'s full refresh.
     */
    public synchronized void removeDownload(List<DownloadFileInfo> downloadFileInfos) {

        List<DownInfo> downInfos = new ArrayList<>();
        for (DownloadFileInfo info : downloadFileInfos) {
            int dataSize = mData.size();
            for (int i = 0; i < dataSize; i++) {
                DownInfo item = getData().get(i);
                if (item.getItemType() == 11 || item.getItemType() == 0) {
                    continue;
                }
                if (item.getDownloadFileInfo().getUrl().endsWith(info.getUrl())) {
                    downInfos.add(item);
                }
            }
        }
        // removeAll compares rows with equals, so every list element equal to a collected row is
        // dropped.
        mData.removeAll(downInfos);
        isHashDownload();
    }

    /**
     * Puts a new state for one download into the list. A matching row is replaced in place. An
     * unknown download goes to the top, in place of the placeholder if one is there, and is then
     * sorted into its group.
     */
    public synchronized void updateState(DownInfo info) {
        String url = info.getDownloadFileInfo().getUrl();
        boolean isHave = false;
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = mData.get(i);
            if (item.getItemType() == 11 || item.getItemType() == 0) {
                continue;
            }
            if (item.getDownloadFileInfo().getUrl().endsWith(url)) {
                mData.set(i, info);
                notifyItemChanged(i);
                isHave = true;
                break;
            }
        }
        // Only a placeholder at index 0 is removed. sorting() puts type 0 first, so that is where
        // a placeholder sits after any sort.
        if (!isHave) {
            if (!mData.isEmpty()) {
                if (mData.get(0).getItemType() == 0) {
                    mData.remove(0);
                }
            }
            mData.add(0, info);
            sorting();
        } else {
            // A row that has just become finished (type 10) must move from the in-progress group
            // into the finished group. An in-progress update keeps its place.
            if (info.getItemType() == 10) {
                sorting();
            }
        }
    }

    /**
     * Same lookup and insert as updateState(), but a matched row is only replaced and redrawn,
     * never re-sorted. Frequent progress ticks therefore refresh one row instead of the whole
     * list.
     */
    public synchronized void setProgress(DownInfo info) {
        String url = info.getDownloadFileInfo().getUrl();
        boolean isHave = false;
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = mData.get(i);
            if (item.getItemType() == 11 || item.getItemType() == 0) {
                continue;
            }
            if (item.getDownloadFileInfo().getUrl().endsWith(url)) {
                mData.set(i, info);
                notifyItemChanged(i);
                isHave = true;
                break;
            }
        }
        if (!isHave) {
            if (!mData.isEmpty()) {
                if (mData.get(0).getItemType() == 0) {
                    mData.remove(0);
                }
            }
            mData.add(0, info);
            sorting();
        }
    }

    /**
     * Orders rows by type ascending, so the placeholder (0) comes first, then in-progress (1),
     * finished (10) and platforms (11). Rows of the same type are then ordered by creation time.
     * Collections.sort is stable, so rows the comparator calls equal keep their current order. The
     * whole view is then refreshed.
     */
    private synchronized void sorting() {
        if (null != mData && !mData.isEmpty()) {
            Collections.sort(mData, new Comparator<DownInfo>() {
                @Override
                public int compare(DownInfo x, DownInfo y) {
                    int i = 0;//相等为0
                    if (x.getItemType() > y.getItemType()) {
                        i = 1;
                    } else if (x.getItemType() < y.getItemType()) {
                        i = -1;
                    } else {
                        // Both types are equal at this point. This branch therefore covers pairs
                        // of type 10, 11 or 0, and every other type falls to the ascending-time
                        // branch.
                        if (x.getItemType() == 10
                                || x.getItemType() == 11
                                || x.getItemType() == 0
                                || y.getItemType() == 10
                                || y.getItemType() == 11
                                || y.getItemType() == 0) {
                            // Finished rows are newest first. For example, rows created at 11:00
                            // and 10:00 compare as -1, so 11:00 stays ahead. Pairs of type 11 or 0
                            // return 0 and keep their order.
                            if (x.getItemType() == 10 && y.getItemType() == 10) {
                                long x1 = StringUtils.toDate(x.getDownloadFileInfo().getCreateDatetime()).getTime();
                                long y1 = StringUtils.toDate(y.getDownloadFileInfo().getCreateDatetime()).getTime();
                                //降序
                                if (x1 > y1) {
                                    i = -1;
                                } else if (x1 < y1) {
                                    i = 1;
                                }
                            }
                        } else {
                            // In-progress rows are oldest first. For example, a row created at
                            // 10:00 sorts before one created at 11:00.
                            long x1 = StringUtils.toDate(x.getDownloadFileInfo().getCreateDatetime()).getTime();
                            long y1 = StringUtils.toDate(y.getDownloadFileInfo().getCreateDatetime()).getTime();
                            //升序
                            if (x1 > y1) {
                                i = 1;
                            } else if (x1 < y1) {
                                i = -1;
                            }
                        }
                    }
                    return i;
                }
            });
            notifyDataSetChanged();
        }
    }

    /**
     * Returns whether any download row (not type 0 or 11) exists. If none does, it removes the
     * placeholders it passed and inserts one fresh placeholder at index 0. It always refreshes the
     * whole view. The callers here ignore the returned value.
     */
    private synchronized boolean isHashDownload() {
        boolean isHashDownload = false;
        List<DownInfo> temps = new ArrayList<>();
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = getData().get(i);
            // Platform rows are skipped. Placeholders are collected so they can be dropped before
            // the single new one is added.
            if (item.getItemType() == 11 || item.getItemType() == 0) {
                if (item.getItemType() == 0)
                    temps.add(item);
            } else {
                isHashDownload = true;
                break;
            }
        }
        // The scan stops at the first download row, so placeholders after it are neither collected
        // nor removed. The list is left as is.
        if (isHashDownload) {
            notifyDataSetChanged();
        } else {
            // With, for example, only two platform rows and no placeholder, the result is
            // placeholder, platform, platform, which sorting() would also produce.
            mData.removeAll(temps);
            mData.add(0, new DownInfo());
            notifyDataSetChanged();
        }
        return isHashDownload;
    }

    /**
     * Returns the full stored URLs of download rows in either group whose status is not 5.
     * getStatusName() labels status 5 as complete.
     */
    public ArrayList<String> getUnfinishedDownloadUrl() {
        ArrayList<String> temp = new ArrayList<>();
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = getData().get(i);
            if (item.getItemType() != 0 && item.getItemType() != 11) {
                if (item.getDownloadFileInfo().getStatus() != 5) {
                    temp.add(item.getDownloadFileInfo().getUrl());
                }
            }
        }
        return temp;
    }

    /**
     * Returns the full stored URLs of download rows whose status is exactly 5.
     */
    public ArrayList<String> getFinishedDownloadUrl() {
        ArrayList<String> temp = new ArrayList<>();
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            DownInfo item = getData().get(i);
            if (item.getItemType() != 0
                    && item.getItemType() != 11
                    && item.getDownloadFileInfo().getStatus() == 5) {
                temp.add(item.getDownloadFileInfo().getUrl());
            }
        }
        return temp;
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownInfo item) {
        // The layout position is used to find the previous row in mData. This assumes the adapter
        // adds no header rows ahead of the data.
        int position = helper.getLayoutPosition();
        switch (helper.getItemViewType()) {
            // Views are recycled, so the three header views are hidden on every bind before the
            // position test may show them again.
            case 1:
                helper.setVisible(R.id.item_head_line_space, false);
                helper.setVisible(R.id.item_head_view, false);
                helper.setVisible(R.id.item_head_line, false);
                helper.setText(R.id.item_download_group_title, "进行中");
                helper.setText(R.id.item_download_group_button, "一键下载");
                helper.setVisible(R.id.item_download_group_button, true);
                // The in-progress group header and its one-click-download button are only wired on
                // row 0. This relies on sorting(), since a placeholder only exists when there are
                // no download rows and so cannot sit above this one.
                if (position == 0) {
                    helper.setVisible(R.id.item_head_line_space, false);
                    helper.setVisible(R.id.item_head_view, true);
                    helper.setVisible(R.id.item_head_line, true);
                    helper.addOnClickListener(R.id.item_download_group_button);
                }

                DownloadFileInfo onDownItem = item.getDownloadFileInfo();
                if (onDownItem.getFileName().endsWith(".apk")) {
                    helper.setImageResource(R.id.item_download_icon, R.mipmap.icon_download_apk);
                } else {
                    helper.setImageResource(R.id.item_download_icon, R.mipmap.icon_download_other);
                }
                helper.setText(R.id.item_download_name, onDownItem.getFileName());
                helper.setText(R.id.item_download_speed, FileUtil.formatFileSize(onDownItem.getDownloadedSizeLong()) + "/"
                        + FileUtil.formatFileSize(onDownItem.getFileSizeLong()));


                DownloadProgressButton speedButton = helper.getView(R.id.item_download_caozuo);
                long len = onDownItem.getFileSizeLong();
                // The percentage is computed in long before the cast, so large files do not
                // overflow. For example, 30 of 120 bytes gives 25. A file size of 0 or less shows
                // 0 instead of dividing by zero.
                int p = len > 0 ? (int) (onDownItem.getDownloadedSizeLong() * 100L / len) : 0;
                speedButton.setProgress(p);
                speedButton.setMaxProgress(100);
                speedButton.setCurrentText(clickStatusName(onDownItem.getStatus()));
                //4 下载中
                if (onDownItem.getStatus() == 4) {
                    // The speed value is multiplied by 1024 before formatting. For example, 512
                    // gives 524288 bytes, shown per second.
                    helper.setText(R.id.item_download_status, FileUtil.formatFileSize((long) item.getDownloadSpeed() * 1024L) + "/s");
                    speedButton.setState(1);
                } else {
                    helper.setText(R.id.item_download_status, getStatusName(onDownItem.getStatus()));
                    speedButton.setState(2);
                }

                helper.addOnClickListener(R.id.item_download_caozuo);
                helper.addOnClickListener(R.id.item_download_delete);
                break;
            // Same header rules as type 1, except a header is also shown when the row before is of
            // another type. That row is the first finished row after the in-progress group, and
            // its extra line space separates the two groups.
            case 10:
                helper.setVisible(R.id.item_head_line_space, false);
                helper.setVisible(R.id.item_head_view, false);
                helper.setVisible(R.id.item_head_line, false);
                helper.setText(R.id.item_download_group_title, "已完成");
                helper.setText(R.id.item_download_group_button, "清空历史");
                helper.setVisible(R.id.item_download_group_button, true);
                if (position == 0) {
                    helper.setVisible(R.id.item_head_line_space, false);
                    helper.setVisible(R.id.item_head_view, true);
                    helper.setVisible(R.id.item_head_line, true);
                    helper.addOnClickListener(R.id.item_download_group_button);
                } else {
                    DownInfo oldItem = mData.get(position - 1);
                    if (item.getItemType() != oldItem.getItemType()) {
                        helper.setVisible(R.id.item_head_line_space, true);
                        helper.setVisible(R.id.item_head_view, true);
                        helper.setVisible(R.id.item_head_line, true);
                        helper.addOnClickListener(R.id.item_download_group_button);
                    }
                }

                DownloadFileInfo cpDownItem = item.getDownloadFileInfo();
                ApkInfo apkInfo = item.getApkInfo();

                // The parsed package info is cached on the row, so the file is only read again
                // while the lookup keeps returning null.
                if (item.getApkInfo() == null) {
                    apkInfo = TDevice.getApkInfo(mContext, cpDownItem.getFilePath());
                    item.setApkInfo(apkInfo);
                }

                // With no readable package info the row cannot be installed. For a path ending in
                // .apk, the activity and the URL are passed to DownloadNoticeService.delete.
                if (item.getApkInfo() == null) {
                    item.setCanInstall(false);
                    if (cpDownItem.getFilePath().endsWith(".apk")) {
                        DownloadNoticeService.delete(mWeekActivity.get(), cpDownItem.getUrl());
                    }

                    helper.setImageResource(R.id.item_download_icon, R.mipmap.icon_download_other);
                    helper.setText(R.id.item_download_name, cpDownItem.getFileName());
                } else {
                    item.setCanInstall(true);
                    if (apkInfo.getIcon() == null) {
                        helper.setImageResource(R.id.item_download_icon, R.mipmap.icon_download_apk);
                    } else {
                        helper.setImageDrawable(R.id.item_download_icon, apkInfo.getIcon());
                    }
                    if (TextUtils.isEmpty(apkInfo.getName())) {
                        helper.setText(R.id.item_download_name, cpDownItem.getFileName());
                    } else {
                        helper.setText(R.id.item_download_name, apkInfo.getName());
                    }
                }

                // The completion time is shown through StringUtils.friendly_time3. The creation
                // time is only logged.
                helper.setText(R.id.item_download_status, StringUtils.friendly_time3(cpDownItem.getCompletedDatetime()));
                KLog.e(cpDownItem.getCreateDatetime());
                helper.setText(R.id.item_download_speed, FileUtil.formatFileSize(cpDownItem.getFileSizeLong()));

                DownloadProgressButton cpButton = helper.getView(R.id.item_download_caozuo);
                // Button state 0 with the open label is used only for finished rows. In-progress
                // rows use states 1 and 2.
                cpButton.setState(0);
                cpButton.setCurrentText("打开");

                helper.addOnClickListener(R.id.item_download_caozuo);
                helper.addOnClickListener(R.id.item_download_delete);
                break;
            // Platform rows show a header at row 0 or on the first platform row. The extra line
            // space is omitted when the row above is the placeholder and shown when it is a
            // download row.
            case 11:
                helper.setVisible(R.id.item_head_line_space, false);
                helper.setVisible(R.id.item_head_view, false);
                helper.setVisible(R.id.item_head_line, false);
                if (position == 0) {
                    helper.setVisible(R.id.item_head_line_space, false);
                    helper.setVisible(R.id.item_head_view, true);
                    helper.setVisible(R.id.item_head_line, true);
                } else {
                    DownInfo oldItem = mData.get(position - 1);
                    if (item.getItemType() != oldItem.getItemType()) {
                        if (oldItem.getItemType() == 0) {
                            helper.setVisible(R.id.item_head_line_space, false);
                        } else {
                            helper.setVisible(R.id.item_head_line_space, true);
                        }
                        helper.setVisible(R.id.item_head_view, true);
                        helper.setVisible(R.id.item_head_line, true);
                    }
                }
                // The logo path is turned into an absolute URL and loaded through the activity's
                // image loader, with default_loan_icon as the fallback image.
                ImageLoader.loadImage(mWeekActivity.get().getImageLoader(),
                        helper.<ImageView>getView(R.id.item_icon),
                        BaseURL.getAbsoluteImageApiUrl(item.getLoanPlatform().getPlatformlogo()),
                        R.mipmap.default_loan_icon);

                helper.setVisible(R.id.item_gov, item.getLoanPlatform().isOfficial());
                helper.setVisible(R.id.item_new, item.getLoanPlatform().isNew());
                // A non-empty scorenum of 18 or more shows the real score. Otherwise a full 5
                // stars and 10.0 are shown. Non-empty scorenum and score must be numeric text, or
                // valueOf throws NumberFormatException. Both branches set the same visibility on
                // the two score views.
                if (!TextUtils.isEmpty(item.getLoanPlatform().getScorenum())
                        && !(Double.valueOf(item.getLoanPlatform().getScorenum()) < 18)) {
                    helper.setVisible(R.id.loan_detail_scorenum, true);
                    helper.setVisible(R.id.loan_detail_score, false);
                    RatingBar ratingBar = helper.getView(R.id.item_rating);
                    // The score is halved for the stars. For example, a score of "8.6" gives 4.3
                    // stars, and an empty score gives 0.
                    ratingBar.setStar(TextUtils.isEmpty(item.getLoanPlatform().getScore())
                            ? 0 : Float.valueOf(item.getLoanPlatform().getScore()) / 2);
                    helper.setText(R.id.item_rating_score, item.getLoanPlatform().getScore());
                } else {
                    helper.setVisible(R.id.loan_detail_scorenum, true);
                    helper.setVisible(R.id.loan_detail_score, false);
                    RatingBar ratingBar = helper.getView(R.id.item_rating);
                    ratingBar.setStar(5);
                    helper.setText(R.id.item_rating_score, "10.0");
                }
                // Hot codes "1" to "4" pick a badge image, and any other value hides the badge.
                // getHot() must not return null, because a switch on a null String throws
                // NullPointerException.
                switch (item.getLoanPlatform().getHot()) {
                    case "1":
                        helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_normal);
                        helper.setVisible(R.id.item_hot_lab, true);
                        break;
                    case "2":
                        helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_week);
                        helper.setVisible(R.id.item_hot_lab, true);
                        break;
                    case "3":
                        helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_month);
                        helper.setVisible(R.id.item_hot_lab, true);
                        break;
                    case "4":
                        helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_king);
                        helper.setVisible(R.id.item_hot_lab, true);
                        break;
                    default:
                        helper.setVisible(R.id.item_hot_lab, false);
                }
                // The information list goes straight to the label layout, which renders the row's
                // tags.
                RecyclerLabelLayout rll = helper.getView(R.id.recycler_label_layout);
                rll.setData(item.getLoanPlatform().getInformation());
                helper.setText(R.id.item_name, item.getLoanPlatform().getPlatformname());
                helper.setText(R.id.item_first, item.getLoanPlatform().getFeature());
                helper.setText(R.id.item_second, item.getLoanPlatform().getDescription());
                break;
        }
    }

    /**
     * Maps a download status code to the status text shown under an in-progress row. Codes 0, 7
     * and any unknown code all read as download failed, and codes 2 and 3 share the same
     * preprocessing label.
     */
    private String getStatusName(int status) {
        String statusName;
        switch (status) {
            case 0:
                statusName = "下载失败";
                break;
            case 1:
                statusName = "等待中";
                break;
            case 2:
                statusName = "预处理";
                break;
            case 3:
                statusName = "预处理";
                break;
            case 4:
                statusName = "下载中";
                break;
            case 5:
                statusName = "完成";
                break;
            case 6:
                statusName = "暂停中";
                break;
            case 7:
                statusName = "下载失败";
                break;
            case 8:
                statusName = "文件被删除";
                break;
            case 9:
                statusName = "下载失败，正在重新下载";
                break;
            default:
                statusName = "下载失败";
                break;
        }
        return statusName;
    }

    /**
     * Maps a status code to the action text on the row's button. Running states 2, 3, 4 and 9
     * offer pause, 6 and 8 offer continue, 0 and 7 offer re-download, 5 offers open, and unknown
     * codes show failed.
     */
    private String clickStatusName(int status) {
        String statusName;
        switch (status) {
            case 0:
                statusName = "重新下载";
                break;
            case 1:
                statusName = "等待中";
                break;
            case 2:
                statusName = "暂停";
                break;
            case 3:
                statusName = "暂停";
                break;
            case 4:
                statusName = "暂停";
                break;
            case 5:
                statusName = "打开";
                break;
            case 6:
                statusName = "继续";
                break;
            case 7:
                statusName = "重新下载";
                break;
            case 8:
                statusName = "继续";
                break;
            case 9:
                statusName = "暂停";
                break;
            default:
                statusName = "下载失败";
                break;
        }
        return statusName;
    }
}
