/*
 * Feeds an ExpandableListView with platform activities. Each LoanNews is a group that shows its
 * title and has one child holding its activity rule, or no child when the rule is empty. Group and
 * child rows reuse convertView through view holders stored in the view tag. The child row carries
 * a hide control that calls ExpandedListener with the group position so the host can act on that
 * group. setData replaces the whole list and refreshes it.
 */
package com.belnenia.laijie.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.LoanNews;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台活动列表适配器
 */
public class LoanNewsAdapter extends BaseExpandableListAdapter {
    private List<LoanNews> mData;
    private LayoutInflater mInflater;
    private ExpandedListener mExpandedListener;

    public LoanNewsAdapter(@NonNull LayoutInflater inflater, @NonNull ExpandedListener expandedListener) {
        mData = new ArrayList<>();
        this.mInflater = inflater;
        this.mExpandedListener = expandedListener;
    }

    /**
     * Clears the list before copying, so the adapter keeps its own list, and null simply empties
     * it. Both paths call notifyDataSetChanged.
     */
    public void setData(List<LoanNews> data) {
        mData.clear();
        if (data == null) {
            notifyDataSetChanged();
        } else {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public LoanNews getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    /**
     * Gives at most one child per group: an item with rule text gives 1, and an empty or null rule
     * gives 0, so the group has nothing to expand.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        LoanNews item = getItem(groupPosition);
        if (!TextUtils.isEmpty(item.getActivityrule())) {
            count++;
        }
        return count;
    }

    @Override
    public String getGroup(int groupPosition) {
        return getItem(groupPosition).getActivitytitle();
    }

    /**
     * childPosition is ignored because the single child reads from the group's own item.
     */
    @Override
    public LoanNews getChild(int groupPosition, int childPosition) {
        return getItem(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With at most one child, childPosition is 0, so each child id equals its group position.
        return groupPosition + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final GroupViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_laon_news_group, null);
            holder = new GroupViewHolder();
            holder.title = (TextView) view.findViewById(R.id.loan_activity_group_title);
            holder.icon = (ImageView) view.findViewById(R.id.loan_activity_group_icon);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // The icon is chosen from isExpanded on every bind, so a reused view never keeps a stale
        // state: switch_icon_close when expanded and switch_icon_open when collapsed.
        if (isExpanded) {
            holder.icon.setImageResource(R.mipmap.switch_icon_close);
        } else {
            holder.icon.setImageResource(R.mipmap.switch_icon_open);
        }
        final String title = getGroup(groupPosition);
        holder.title.setText(title);

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view,
                             ViewGroup viewGroup) {
        final ChildViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_laon_news_child, null);
            holder = new ChildViewHolder();
            holder.name = (TextView) view.findViewById(R.id.loan_activity_item_name);
            holder.content = (TextView) view.findViewById(R.id.loan_activity_item_content);
            holder.hideView = (TextView) view.findViewById(R.id.loan_expandable_list_hide);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        // hideView shows only on the last child; with at most one child per group, that is
        // childPosition 0.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.hideView.setVisibility(View.VISIBLE);
        } else {
            holder.hideView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so it captures this call's groupPosition. It is
        // wrapped in NoDoubleClickListener.
        holder.hideView.setOnClickListener(new NoDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpandedListener.isExpanded(groupPosition);
            }
        }));
        LoanNews la = getChild(groupPosition, childPosition);
        holder.name.setVisibility(View.VISIBLE);
        // The label is fixed to the rule heading, and name is made visible on every bind.
        holder.name.setText("活动规则");
        holder.content.setText(la.getActivityrule());

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so the list itself ignores taps on the rule text; only
        // hideView reacts to a tap.
        return false;
    }

    private class GroupViewHolder {
        TextView title;
        ImageView icon;
    }

    private class ChildViewHolder {
        TextView name;
        TextView content;
        TextView hideView;
    }

    /**
     * Implemented by the host, which receives the position of the group whose hide control was
     * tapped.
     */
    public interface ExpandedListener {
        void isExpanded(int position);
    }
}
