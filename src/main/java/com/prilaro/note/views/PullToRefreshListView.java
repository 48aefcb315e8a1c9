package com.prilaro.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.DateTools;

/**
 * ListView with one header row (pull_to_refresh_header): pulling the list down from its top past
 * the header's height and letting go asks the OnRefreshListener to refresh; scrolling to the last
 * row asks the OnLoadMoreListener for more. The header takes position 0 of the list.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * DONE hides the header; REFRESHING shows it at full height until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * The header follows a third of the finger's travel.
	 */
	private static final int RATIO = 3;

	private LinearLayout headerView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headerHeight;

	private int state = DONE;
	/**
	 * True while a touch that began with the top of the list showing is being followed.
	 */
	private boolean isRecording;
	private int startY;
	private int firstVisibleItem;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated without a parent; addHeaderView below places it in the list.
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is hidden above the list by a negative top padding of its own height.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measured without limits so its height is known before layout; changeState(DONE) needs
		// that height to hide it.
		headerView.measure(unspecified, unspecified);
		headerHeight = headerView.getMeasuredHeight();
		changeState(DONE);

		// Passing false makes the header unselectable, so taps on it are not list item clicks.
		addHeaderView(headerView, null, false);
		// The list listens to itself to keep firstVisibleItem current for onTouchEvent.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * Hides the header again after a refresh and shows the time of this update.
	 */
	public void onRefreshComplete() {
		changeState(DONE);
		lastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_last_update, DateTools.timestampToStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header, so this means the top of the list is showing.
			if (firstVisibleItem == 0) {
				isRecording = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// This covers a touch that began mid-list and scrolled to the top; the pull counts
			// from where the top appeared.
			if (!isRecording && firstVisibleItem == 0) {
				isRecording = true;
				startY = y;
			}
			if (isRecording && state != REFRESHING) {
				// For example, with a 150 px header, a 300 px drag gives offset 100: pull state,
				// with 50 px still hidden. A 450 px drag reaches 150 and arms the refresh.
				int offset = (y - startY) / RATIO;
				if (offset >= headerHeight) {
					changeState(RELEASE_TO_REFRESH);
				} else if (offset > 0) {
					changeState(PULL_TO_REFRESH);
				} else {
					changeState(DONE);
				}
				// Only downward pulls move the header; at 0 or below, DONE has already hidden it.
				if (offset > 0) {
					headerView.setPadding(0, offset - headerHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go while armed starts the refresh, and the header stays shown until
			// onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			isRecording = false;
			break;
		}
		// All events still reach the list, so it scrolls normally under the finger.
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the arrow, spinner, tip and header position of the given state.
	 */
	private void changeState(int newState) {
		// The state is stored first so onTouchEvent sees the new value at once.
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			headerView.setPadding(0, 0, 0, 0);
			break;
		default:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			headerView.setPadding(0, -headerHeight, 0, 0);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for onTouchEvent, which only starts a pull when this is 0.
		this.firstVisibleItem = firstVisibleItem;
		// The last row is showing; the listener decides whether there is more to load.
		if (loadMoreListener != null && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// This fires on every scroll callback while the end shows, so the listener must ignore
			// repeats while it is loading.
			loadMoreListener.onLoadMore();
		}
	}
}
