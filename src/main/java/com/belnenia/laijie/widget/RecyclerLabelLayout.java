/*
 * A collapsible list of article rows. setData shows only the first article, and when there is more
 * than one, that row gets a check box labelled with the total count. Checking the box inflates the
 * remaining rows the first time and only shows them on later checks; unchecking hides every row
 * after the first. Tapping a row opens that article's details through TweetDetailsActivity, using
 * the index stored in the row's tag.
 */
package com.belnenia.laijie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.ui.TweetDetailsActivity;

import java.util.List;

/**
 * 资讯广告
 */
public class RecyclerLabelLayout extends LinearLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LayoutInflater mInflater;
	private List<Article> mArticles;

	public RecyclerLabelLayout(Context context) {
		this(context, null);
	}

	public RecyclerLabelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerLabelLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs, defStyleAttr, 0);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public RecyclerLabelLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr, defStyleRes);
	}

	@SuppressLint("NewApi")
	private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		mInflater = LayoutInflater.from(getContext());
	}

	/**
	 * A non-null list always resets to the collapsed state with a single row, because setItemView
	 * is called with isExpandable false.
	 */
	public void setData(List<Article> articleList) {
		if (articleList == null) {
			setVisibility(GONE);
		} else {
			removeAllViews();
			mArticles = articleList;
			setItemView(mArticles, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loan_article_lab_view:
			// The tag is the row index into mArticles; a null article is ignored.
			final int position = (int) v.getTag();
			final Article article = mArticles.get(position);
			if (article == null) {
				return;
			}
			TweetDetailsActivity.showArticleDetails(getContext(),
					article.getInformationid());

			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The child count equals the article count only after the other rows have been
			// inflated once. Later expansions therefore toggle visibility instead of adding
			// duplicate rows. With 4 articles, the first check adds rows 1 to 3, and later checks
			// only show them.
			if (mArticles.size() == getChildCount()) {
				for (int i = 1; i < getChildCount(); i++) {
					getChildAt(i).setVisibility(VISIBLE);
				}
			} else {
				setItemView(mArticles, true);
			}
		} else {
			// Index 0 is skipped so the first row, which holds the check box, stays visible.
			for (int i = 1; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(GONE);
			}
		}
	}

	private void setItemView(List<Article> articles, boolean isExpandable) {
		View view;
		int numbers = articles.size();
		if (numbers == 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}
		// Collapsed mode builds index 0 only, or nothing for an empty list. Expandable mode builds
		// indices 1 to size-1 and appends them after the existing first row. With 4 articles, the
		// collapsed pass covers i = 0 and the expanding pass covers i = 1, 2, 3.
		int normalNumber = isExpandable ? 1 : 0;
		int showNumbers = isExpandable ? numbers : numbers > 0 ? 1 : 0;
		for (int i = normalNumber; i < showNumbers; i++) {
			final Article article = articles.get(i);

			view = mInflater.inflate(R.layout.view_loan_article_lab, this,
					false);

			view.setOnClickListener(this);
			view.setTag(i);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.loan_article_lab_icon);

			// Labels "1" and "2" pick the two icons; any other value leaves the layout's default
			// image.
			if ("1".equals(article.getInformationlable())) {
				imageView.setImageResource(R.mipmap.icon_lab_huo);
			} else if ("2".equals(article.getInformationlable())) {
				imageView.setImageResource(R.mipmap.icon_lab_gong);
			}
			TextView title = (TextView) view
					.findViewById(R.id.loan_article_lab_title);
			title.setText(article.getInformationtitle());

			// Only row 0 gets the toggle, and only when there is more than one article. An
			// expanding pass starts at i = 1, so the check box is never wired twice. For example,
			// 5 articles label it "5篇资讯".
			if (i == 0 && numbers != 1) {
				CheckBox button = (CheckBox) view
						.findViewById(R.id.loan_article_lab_button);
				button.setVisibility(VISIBLE);
				button.setText(String.format("%s篇资讯", String.valueOf(numbers)));
				button.setOnCheckedChangeListener(this);
			}

			addView(view);
		}
	}

}
