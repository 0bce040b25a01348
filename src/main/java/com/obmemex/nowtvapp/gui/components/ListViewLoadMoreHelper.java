/*
 * Adds a load-more bar as a ListView footer and asks a listener for more items when the user
 * reaches the end of the list or, in manual mode, taps the bar. It must be built before
 * setAdapter(), since it adds a placeholder footer at construction. loadMore() fires only while no
 * load is pending and hasMoreItem is set. The caller ends each load by calling
 * addFooterViewIfNeed(), which resets isLoading and adds or removes the bar based on the new item
 * count.
 */
package com.obmemex.nowtvapp.gui.components;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmemex.nowtvapp.R;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ListViewLoadMoreHelper {
	public interface LoadMoreListener {
		public void onLoadMore();
	}

	private ListView listView;
	private LoadMoreListener loadMoreListener;

	private View loadMoreView;

	private boolean isAutoLoadMore = false;

	private ProgressBar loadMoreProgressBar;
	private TextView loadMoreTextView;

	private View.OnClickListener loadMoreOnClickListener;

	private boolean isLoading = false;
	private boolean hasMoreItem = false;

	private int totalCount = Integer.MAX_VALUE;

	private String loadingHint = "Loading...";
	private String clickToLoadMoreHint = "Click to load more";

	private View emptyFooterView;

	@SuppressWarnings("deprecation")
	public ListViewLoadMoreHelper(ListView listView, boolean isAutoLoadMore) {
		this.listView = listView;
		this.isAutoLoadMore = isAutoLoadMore;

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last row visible, a load is triggered in both
				// modes, the manual one included.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the end of the list is on screen this runs on every scroll callback; the
				// isLoading check in loadMore() keeps it to one request per load.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (totalItemCount != 0) {
						if (ListViewLoadMoreHelper.this.isAutoLoadMore) {
							loadMore();
						}
					}
				}

			}
		});

		loadMoreView = LayoutInflater.from(this.listView.getContext()).inflate(R.layout.load_more_bar, null);
		loadMoreProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.load_more_bar_progressbar);
		loadMoreTextView = (TextView) loadMoreView.findViewById(R.id.load_more_bar_text);

		this.loadMoreOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		};

		// An adapter already set without footer wrapping means this helper was built too late for
		// footers to be added.
		if (this.listView.getAdapter() != null && !(this.listView.getAdapter() instanceof HeaderViewListAdapter)) {
			throw new IllegalStateException(
					"should new ListViewLoadMoreHelper() before calling setAdapter().");
		}
		
		// placeholder footer, added before setAdapter() so footers can be added and removed later
		emptyFooterView = new View(listView.getContext());
		emptyFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		this.listView.addFooterView(emptyFooterView);
	}

	/**
	 * Switches the bar to its loading state before notifying the listener.
	 */
	private void loadMore() {
		if (!isLoading && hasMoreItem) {
			isLoading = true;
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			loadMoreTextView.setText(loadingHint);
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * 設置加載更多項目的總數. 當項目的總數達到時, 不觸發加載更多. 如果沒有設置這項總數, 那麼使用默認的無限加載模式.
	 * 
	 * @see ListViewLoadMoreHelper#addFooterViewIfNeed(int itemCount)
	 * @param total
	 *            項目的總數.
	 */
	public void setTotalCount(int total) {
		totalCount = total;
	}

	/**
	 * 自定義提示信息, 如果沒有設置, 那麼使用默認的.
	 * 
	 * @param loadingHint
	 *            loading提示信息.
	 * @param clickToLoadMoreHint
	 *            clicktoloadmore提示信息.
	 */
	public void setHint(String loadingHint, String clickToLoadMoreHint) {
		this.loadingHint = loadingHint;
		this.clickToLoadMoreHint = clickToLoadMoreHint;
	}

	/**
	 * 根據當前項目數量, 添加或移除加載更多欄.
	 * 
	 * @param dataCount
	 *            當前列表的項目總數.
	 */
	public void addFooterViewIfNeed(int dataCount) {
		if (emptyFooterView != null) { // the placeholder footer is removed on the first call
			listView.removeFooterView(emptyFooterView);
			emptyFooterView = null;
		}
		
		isLoading = false;
		if (isAutoLoadMore) {
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			loadMoreTextView.setText(loadingHint);
			loadMoreView.setOnClickListener(null);
		} else {
			loadMoreProgressBar.setVisibility(View.GONE);
			loadMoreTextView.setText(clickToLoadMoreHint);
			loadMoreView.setOnClickListener(loadMoreOnClickListener);
		}
		// Example: with totalCount 50, 20 items keep the bar and set hasMoreItem, while 50 items
		// remove it; 0 items also remove it, so an empty list never loads more.
		if (dataCount < totalCount && dataCount > 0) {
			hasMoreItem = true;
			// Checking the footer count keeps the bar from being added twice.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadMoreView);
			}
		} else {
			hasMoreItem = false;
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(loadMoreView);
			}
		}
	}

	/**
	 * Removes the bar without changing hasMoreItem; any exception from the list is ignored.
	 */
	public void removeFooterView() {
        try {
            listView.removeFooterView(loadMoreView);
        } catch(Exception e) {}
	}
}
