/* Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (a variant of the library with
 * clear() and setNewData(List, int)), written from this app's calls. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a data list with one item layout. Rows, in order: one header row
 * (all header views in a vertical LinearLayout), the data rows, one footer row (all footer views),
 * and a load-more row. With no data and an empty view set, the empty view takes the place of the
 * data (headers and footers shown with it only as setHeaderFooterEmpty says). Positions handed to
 * the item (child) click listeners and taken by getItem / remove / addData are data positions;
 * getViewByPosition takes row positions (the header row counts).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    private static final int STATUS_DEFAULT = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_FAIL = 3;
    private static final int STATUS_END = 4;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    private boolean mHeadAndEmpty;
    private boolean mFootAndEmpty;
    private RecyclerView mRecyclerView;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mNextLoadEnable;
    private boolean mLoadMoreEndGone;
    private boolean mLoading;
    private int mLoadMoreStatus = STATUS_DEFAULT;
    private int mAutoLoadMoreSize = 1;

    private boolean mOpenAnimation;
    private int mLastAnimPosition = -1;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemChildLongClickListener mOnItemChildLongClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one data row. */
    protected abstract void convert(K helper, T item);

    /* ---------------------------------------------------------------- data */

    public List<T> getData() {
        return mData;
    }

    /** The item at a data position, or null outside the data. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) return mData.get(position);
        return null;
    }

    /** Replaces the data; load-more starts over. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        resetLoadMore();
        mLastAnimPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces the data like setNewData(List), but redraws only from row {@code start} on: the
     * rows above it (the header row) are left as they are.
     */
    public void setNewData(List<T> data, int start) {
        int oldCount = getItemCount();
        boolean wasEmpty = mData.isEmpty();
        mData = data == null ? new ArrayList<T>() : data;
        resetLoadMore();
        mLastAnimPosition = -1;
        int newCount = getItemCount();
        if (wasEmpty || mData.isEmpty() || start < 0 || start > Math.min(oldCount, newCount)) {
            notifyDataSetChanged();
            return;
        }
        int common = Math.min(oldCount, newCount);
        if (common > start) notifyItemRangeChanged(start, common - start);
        if (newCount > oldCount) notifyItemRangeInserted(oldCount, newCount - oldCount);
        else if (oldCount > newCount) notifyItemRangeRemoved(newCount, oldCount - newCount);
    }

    /**
     * Shows a cached page until the live data comes with setNewData: the rows are replaced, and
     * load-more stays off meanwhile, since paging goes on from the live page.
     */
    public void setCacheData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mNextLoadEnable = false;
        mLoadMoreEndGone = true;
        mLoading = false;
        mLoadMoreStatus = STATUS_END;
        mLastAnimPosition = -1;
        notifyDataSetChanged();
    }

    /** Removes all data. */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void addData(T data) {
        addData(mData.size(), data);
    }

    public void addData(int position, T data) {
        boolean wasEmpty = mData.isEmpty();
        mData.add(position, data);
        if (wasEmpty) {
            notifyDataSetChanged();
            return;
        }
        int row = position + getHeaderLayoutCount();
        notifyItemInserted(row);
        // Rows below moved down; rebind them, since a row may depend on its position.
        int below = mData.size() - position - 1;
        if (below > 0) notifyItemRangeChanged(row + 1, below);
    }

    public void addData(Collection<? extends T> newData) {
        boolean wasEmpty = mData.isEmpty();
        int start = mData.size();
        mData.addAll(newData);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else if (!newData.isEmpty()) {
            notifyItemRangeInserted(start + getHeaderLayoutCount(), newData.size());
        }
    }

    /** Removes the item at a data position. */
    public void remove(int position) {
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        int row = position + getHeaderLayoutCount();
        notifyItemRemoved(row);
        // Rows below moved up; rebind them, since a row may depend on its position.
        if (mData.size() > position) notifyItemRangeChanged(row, mData.size() - position);
    }

    /* ------------------------------------------------------ header, footer, empty */

    public void addHeaderView(View header) {
        addHeaderView(header, -1);
    }

    public void addHeaderView(View header, int index) {
        if (mHeaderLayout == null) mHeaderLayout = newViewsRow(header.getContext());
        addTo(mHeaderLayout, header, index);
    }

    public void removeHeaderView(View header) {
        removeFrom(mHeaderLayout, header);
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) mFooterLayout = newViewsRow(footer.getContext());
        addTo(mFooterLayout, footer, -1);
    }

    /** Puts the view in place of the first footer view (or adds it when there is none). */
    public void setFooterView(View footer) {
        if (getFooterLayoutCount() == 0) {
            addFooterView(footer);
        } else if (mFooterLayout.getChildAt(0) != footer) {
            mFooterLayout.removeViewAt(0);
            detach(footer);
            mFooterLayout.addView(footer, 0);
        }
    }

    public void removeFooterView(View footer) {
        removeFrom(mFooterLayout, footer);
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) return;
        mFooterLayout.removeAllViews();
        notifyDataSetChanged();
    }

    /** 1 when there are header views, else 0. */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /** 1 when there are footer views, else 0. */
    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    /** The view shown while there is no data. */
    public void setEmptyView(View emptyView) {
        boolean insert = false;
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT));
            insert = true;
        }
        if (emptyView.getParent() != mEmptyLayout) {
            mEmptyLayout.removeAllViews();
            detach(emptyView);
            mEmptyLayout.addView(emptyView);
        }
        if (insert && getEmptyViewCount() == 1) notifyDataSetChanged();
    }

    /** Whether the header row and the footer row are shown together with the empty view. */
    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        mHeadAndEmpty = isHeadAndEmpty;
        mFootAndEmpty = isFootAndEmpty;
        if (getEmptyViewCount() == 1) notifyDataSetChanged();
    }

    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        setHeaderFooterEmpty(isHeadAndEmpty, false);
    }

    private int getEmptyViewCount() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty() ? 1 : 0;
    }

    /* ------------------------------------------------------------ load more */

    /** Turns load-more on: the listener is called when the list is scrolled near its end. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int old = getLoadMoreViewCount();
        int row = getLoadMoreRow();
        mRequestLoadMoreListener = listener;
        mLoadMoreEnable = true;
        resetLoadMore();
        if (recyclerView != null) mRecyclerView = recyclerView;
        notifyLoadMoreRow(old, row);
    }

    public void setEnableLoadMore(boolean enable) {
        int old = getLoadMoreViewCount();
        int row = getLoadMoreRow();
        mLoadMoreEnable = enable;
        if (old == 0) mLoadMoreStatus = STATUS_DEFAULT;
        notifyLoadMoreRow(old, row);
    }

    /** Load-more starts when a row within this many rows of the end is shown (at least 1). */
    public void setAutoLoadMoreSize(int preLoadNumber) {
        if (preLoadNumber > 1) mAutoLoadMoreSize = preLoadNumber;
    }

    /** The page asked for has been added; more may follow. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) return;
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyItemChanged(getLoadMoreRow());
    }

    /** The page could not be loaded: the load-more row offers a retry. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) return;
        mLoading = false;
        mLoadMoreStatus = STATUS_FAIL;
        notifyItemChanged(getLoadMoreRow());
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more data: the load-more row says so, or goes away when {@code gone}. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) return;
        int row = getLoadMoreRow();
        mLoading = false;
        mNextLoadEnable = false;
        mLoadMoreEndGone = gone;
        mLoadMoreStatus = STATUS_END;
        if (gone) notifyItemRemoved(row);
        else notifyItemChanged(row);
    }

    private void resetLoadMore() {
        mNextLoadEnable = true;
        mLoadMoreEndGone = false;
        mLoading = false;
        mLoadMoreStatus = STATUS_DEFAULT;
    }

    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable) return 0;
        if (!mNextLoadEnable && mLoadMoreEndGone) return 0;
        if (mData.isEmpty()) return 0;
        return 1;
    }

    private int getLoadMoreRow() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    private void notifyLoadMoreRow(int oldCount, int row) {
        int count = getLoadMoreViewCount();
        if (oldCount == 1 && count == 0) notifyItemRemoved(row);
        else if (oldCount == 0 && count == 1) notifyItemInserted(row);
    }

    private void autoLoadMore(int position) {
        if (getLoadMoreViewCount() == 0) return;
        if (position < getItemCount() - mAutoLoadMoreSize) return;
        if (mLoadMoreStatus != STATUS_DEFAULT) return;
        mLoadMoreStatus = STATUS_LOADING;
        if (!mLoading) {
            mLoading = true;
            requestLoadMore();
        }
    }

    private void requestLoadMore() {
        // Called outside the layout pass that is binding the row.
        Runnable request = () -> {
            if (mRequestLoadMoreListener != null) mRequestLoadMoreListener.onLoadMoreRequested();
        };
        if (mRecyclerView != null) mRecyclerView.post(request);
        else request.run();
    }

    private View createLoadMoreView(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        parent.getResources().getDisplayMetrics())));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(0xff999999);
        return view;
    }

    private void bindLoadMoreView(K holder) {
        TextView view = (TextView) holder.itemView;
        switch (mLoadMoreStatus) {
            case STATUS_FAIL:
                view.setText("加载失败，请点我重试");
                view.setOnClickListener(v -> {
                    if (mLoadMoreStatus != STATUS_FAIL) return;
                    mLoadMoreStatus = STATUS_LOADING;
                    mLoading = true;
                    notifyItemChanged(getLoadMoreRow());
                    requestLoadMore();
                });
                break;
            case STATUS_END:
                view.setText("没有更多数据");
                view.setOnClickListener(null);
                view.setClickable(false);
                break;
            default:
                view.setText("正在加载...");
                view.setOnClickListener(null);
                view.setClickable(false);
                break;
        }
    }

    /* -------------------------------------------------------------- listeners */

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        mOnItemChildLongClickListener = listener;
    }

    OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return mOnItemChildLongClickListener;
    }

    /* ------------------------------------------------------------- recycler */

    /** Keeps the RecyclerView (for getViewByPosition) and shows this adapter in it. */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    /** A child view of the row at a row position (the header row counts), if it is laid out. */
    public View getViewByPosition(int position, int viewId) {
        if (mRecyclerView == null) return null;
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    /** Data rows fade in the first time they show. */
    public void openLoadAnimation() {
        mOpenAnimation = true;
    }

    @Override
    public int getItemCount() {
        if (getEmptyViewCount() == 1) {
            int count = 1;
            if (mHeadAndEmpty && getHeaderLayoutCount() == 1) count++;
            if (mFootAndEmpty && getFooterLayoutCount() == 1) count++;
            return count;
        }
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getEmptyViewCount() == 1) {
            boolean header = mHeadAndEmpty && getHeaderLayoutCount() == 1;
            if (position == 0) return header ? HEADER_VIEW : EMPTY_VIEW;
            if (position == 1 && header) return EMPTY_VIEW;
            return FOOTER_VIEW;
        }
        int p = position - getHeaderLayoutCount();
        if (p < 0) return HEADER_VIEW;
        if (p < mData.size()) return getDefItemViewType(p);
        p -= mData.size();
        return p < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    /** View type of the data row at a data position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Layout of data rows of a view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        K holder;
        switch (viewType) {
            case HEADER_VIEW:
                holder = (K) new BaseViewHolder(mHeaderLayout);
                break;
            case FOOTER_VIEW:
                holder = (K) new BaseViewHolder(mFooterLayout);
                break;
            case EMPTY_VIEW:
                holder = (K) new BaseViewHolder(mEmptyLayout);
                break;
            case LOADING_VIEW:
                holder = (K) new BaseViewHolder(createLoadMoreView(parent));
                break;
            default:
                View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
                holder = (K) new BaseViewHolder(view);
                bindItemClicks(holder);
                break;
        }
        holder.setAdapter(this);
        return holder;
    }

    private void bindItemClicks(final K holder) {
        holder.itemView.setOnClickListener(v -> {
            int position = holder.dataPosition();
            if (position >= 0 && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this, v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.dataPosition();
            return position >= 0 && mOnItemLongClickListener != null
                    && mOnItemLongClickListener.onItemLongClick(this, v, position);
        });
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMoreView(holder);
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        if (!mOpenAnimation || type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW
                || type == LOADING_VIEW) {
            return;
        }
        int position = holder.getLayoutPosition();
        if (position > mLastAnimPosition) {
            mLastAnimPosition = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            // Header, footer, empty and load-more rows take the whole width.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW
                            || type == LOADING_VIEW) {
                        return grid.getSpanCount();
                    }
                    return old.getSpanSize(position);
                }
            });
        }
    }

    /* ---------------------------------------------------------------- helpers */

    private LinearLayout newViewsRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void addTo(LinearLayout row, View view, int index) {
        detach(view);
        int count = row.getChildCount();
        row.addView(view, index < 0 || index > count ? count : index);
        if (count == 0) notifyDataSetChanged();
    }

    private void removeFrom(LinearLayout row, View view) {
        if (row == null || row.getChildCount() == 0) return;
        row.removeView(view);
        if (row.getChildCount() == 0) notifyDataSetChanged();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    /* -------------------------------------------------------------- interfaces */

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
