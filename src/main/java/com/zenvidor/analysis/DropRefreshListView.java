/*
 * A touch state machine drives the header. ACTION_DOWN records where the pull starts, ACTION_MOVE
 * grows the header and picks PULL_TO_REFRESH or RELEASE_TO_REFRESH, and ACTION_UP either starts a
 * refresh or collapses the header. changeHeaderView turns the state into the arrow, spinner, text
 * and padding. The footer loads more on a click or when scrolling stops at the end. The owner must
 * call onRefreshComplete and onLoadMoreComplete when its work ends, or further pulls and loads
 * stay blocked.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.bradaza.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with one pull-down-to-refresh header before the data and a load-more footer after it.
 */
public class DropRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * DONE hides the header, the two pull states show part or all of it, and REFRESHING holds it
	 * fully open until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * Finger travel is divided by this, so a 100 px header needs a 200 px drag to reach
	 * RELEASE_TO_REFRESH.
	 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means no pull start has been recorded for the current gesture.
	 */
	private float startY = -1;

	private View footView;
	private TextView loadMoreTextView;
	private View loadingLayout;
	private boolean loadingMore;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	public DropRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.drag_drop_header, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured without constraints before any layout to get its natural height. The negative
		// top padding then hides it above the first row.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.footer, this, false);
		loadMoreTextView = (TextView) footView.findViewById(R.id.load_more_tv);
		loadingLayout = footView.findViewById(R.id.loading_layout);
		footView.findViewById(R.id.load_more_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);
		setOnScrollListener(this);
	}

	/**
	 * 2 shows the load-more footer; any other value hides it.
	 */
	public void setStateWithShow(int show) {
		footView.findViewById(R.id.load_more_view).setVisibility(show == 2 ? View.VISIBLE : View.GONE);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		loadMoreTextView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	private void loadMore() {
		if (loadingMore || state == REFRESHING || refreshListener == null) {
			return;
		}
		loadingMore = true;
		loadMoreTextView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		refreshListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the extra check skips auto-loading when
		// there are no data rows.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& footView.findViewById(R.id.load_more_view).getVisibility() == View.VISIBLE) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING || loadingMore) {
				break;
			}
			// A drag that began below the top starts counting from the point where the list first
			// reaches row 0.
			if (startY < 0) {
				if (getFirstVisiblePosition() != 0) {
					break;
				}
				startY = event.getY();
			}
			// The cast comes before the integer division. A 150 px drag gives 75, which with a 100
			// px header means PULL_TO_REFRESH and top padding -25. A 220 px drag gives 110, which
			// means RELEASE_TO_REFRESH and padding 10.
			int pulled = (int) (event.getY() - startY) / RATIO;
			if (pulled > 0 && getFirstVisiblePosition() == 0) {
				state = pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				changeHeaderView();
				headView.setPadding(0, pulled - headHeight, 0, 0);
				// Keeps the list pinned at the top, and returning true stops the ListView from
				// scrolling under the pull.
				setSelection(0);
				return true;
			}
			// The finger has moved back above the start point, so the header collapses.
			if (state != DONE) {
				state = DONE;
				changeHeaderView();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state != PULL_TO_REFRESH && state != RELEASE_TO_REFRESH) {
				break;
			}
			// With no listener, a release past the threshold just collapses the header like a
			// short pull.
			if (state == RELEASE_TO_REFRESH && refreshListener != null) {
				state = REFRESHING;
				changeHeaderView();
				refreshListener.onRefresh();
			} else {
				state = DONE;
				changeHeaderView();
			}
			// the pull is not a tap on the row under the finger
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Padding is set here only for REFRESHING (fully open) and DONE (hidden). During a pull,
	 * onTouchEvent sets the padding right after calling this.
	 */
	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开立即刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

}
