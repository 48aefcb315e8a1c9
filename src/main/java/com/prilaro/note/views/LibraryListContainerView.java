/*
 * Hosts a note list, with an optional search bar, between a top bar and a bottom bar, and slides
 * the bars in and out with 200 ms animations. The constructor builds default bars, inflates the
 * list container and an overlay layout, and stacks them so the overlay sits above the bars and the
 * bars above the list. The first onLayout pass measures the bars, fits the list container between
 * them, stores the bottom bar's resting Y and then hides the bottom bar. Later show and hide calls
 * reuse those stored sizes. Vertical flings on the list move the top bar, callers move the bottom
 * bar, and barState and bottomBarState stop a repeated call from replaying an animation.
 */
package com.prilaro.note.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListAdapter.ListMode;
import com.prilaro.note.R;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView.SlideSwitchCellClickEventListener;
import com.prilaro.note.Utilities.RelativeLayoutViewUtilities;
import com.prilaro.note.Utilities.RelativeLayoutViewUtilities.AnimationStopListener;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.interfaces.SearchableListAdapter;

public class LibraryListContainerView extends RelativeLayout {
	private ViewGroup topBar;
	private ViewGroup bottomBar;
	private RelativeLayout listViewContainer;
	private SlideSwitchListView listView;
	private EditText searchBar;
	private RelativeLayout mengbanRelaiveLayout;

	/**
	 * Captured once, in the first onLayout pass, and read by every later show or hide call, so a
	 * later resize of this view does not change them.
	 */
	private int parentWidth;
	private int parentHeight;
	/**
	 * Top margin at which the bottom bar rests while shown; hiding moves it down by its own height
	 * from here.
	 */
	private int bottomBarInitY;
	/**
	 * Parent height minus both bar heights, before the extra list margins are taken off.
	 */
	private int listViewInitHeight;
	/**
	 * Read only at the first layout and inside the show and hide methods; the setters below do not
	 * request a new layout.
	 */
	private int listViewTopMargin = 0;
	private int listViewBottomMargin = 0;

	private Context context;
	private SearchableListAdapter listAdapter;
	private ListMode listMode;
	private boolean autoHideBarsEnabled;
	/**
	 * Limits the measuring block in onLayout to the first pass.
	 */
	private boolean isLayoutFinish;

	/**
	 * barState follows the fling-driven top bar, and bottomBarState follows the bottom bar
	 * independently.
	 */
	private BarState barState;
	private BarState bottomBarState;

	private enum BarState {
		SHOW, HIDE
	}

	public LibraryListContainerView(Context context) {
		super(context);

		this.context = context;

		// NORMAL mode with auto-hide on lets the hideBottomBar call at the end of the first layout
		// go through.
		listMode = ListMode.NORMAL;
		autoHideBarsEnabled = true;
		isLayoutFinish = false;

		barState = BarState.SHOW;
		bottomBarState = BarState.SHOW;

		// Create top/bottom bar
		RelativeLayout topBar = new RelativeLayout(context);
		topBar.setBackgroundColor(Color.GREEN);
		// setTopBar and setBottomBar also add each bar as a child and give it its id, so both bars
		// are children before the list container.
		setTopBar(topBar);

		RelativeLayout bottomBar = new RelativeLayout(context);
		bottomBar.setBackgroundColor(Color.GRAY);
		setBottomBar(bottomBar);

		LayoutInflater inflator = LayoutInflater.from(context);

		// Inflated with a null root, so the container gets its layout params from the addView
		// calls below.
		mengbanRelaiveLayout = (RelativeLayout) inflator.inflate(
				R.layout.mengban_notelist, null);

		listViewContainer = (RelativeLayout) inflator.inflate(
				R.layout.slide_listview_with_search_bar, null);
		listView = (SlideSwitchListView) listViewContainer
				.findViewById(R.id.slide_listview);
		listView.setFastScrollEnabled(true);
		// 设置滚动不缓存
		listView.setScrollingCacheEnabled(false);
		searchBar = (EditText) listViewContainer
				.findViewById(R.id.slide_listview_searchbar);

		// On every edit the full current text is sent to the adapter's filter; edits made before
		// setAdapter are ignored.
		searchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listAdapter != null)
					listAdapter.applyFilterWithText(s.toString());// 根据搜索条件进行过滤
			}
		});

		// Hidden by default; callers opt in with setSearchBarVisible(true).
		setSearchBarVisible(false);

		// The fixed 600 height lasts only until the first onLayout sets the container's width,
		// height and top margin.
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 600);

		listViewParams.setMargins(0, 0, 0, 0);
		addView(listViewContainer, listViewParams);
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		addView(mengbanRelaiveLayout, params);

		// Children were added as top bar, bottom bar, list container, overlay; these calls put the
		// bars above the list and the overlay above everything.
		bringChildToFront(this.topBar);
		bringChildToFront(this.bottomBar);

		bringChildToFront(mengbanRelaiveLayout);

		setBackgroundColor(getResources().getColor(
				R.color.global_background_color));

		// Flings on the list reach GestureListener through this detector.
		listView.addGestureDetector(new GestureDetector(context,
				new GestureListener()));
	}

	/**
	 * Only onFling acts; the other callbacks return false and consume nothing.
	 */
	private class GestureListener implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;

			// Velocity is in pixels per second: -1200 (upward) hides the top bar, 900 shows it,
			// and 500 is ignored and returns false.
			if (Math.abs(velocityY) > 800) {
				if (velocityY < 0) {
					// 向上滑动
					hideTopBarAndBottomBar();
				}
				else {
					// 向下滑动
					showTopBarAndBottomBar();
				}
				result = true;
			}

			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	public void hideListViewDivider() {
		if (listView != null) {
			// A fully transparent drawable plus zero height removes both the divider's colour and
			// its space.
			listView.setDivider(new ColorDrawable(Color.argb(0, 0, 0, 0)));
			listView.setDividerHeight(0);
		}
	}

	public void setSearchBarVisible(boolean visible) {
		if (!visible) {
			searchBar.setVisibility(View.GONE);
		} else {
			searchBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// isActive() with no view checks the input method as a whole; hiding uses the search bar's
		// window token.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
		}
	}

	/**
	 * When the first-time flag is set, the overlay is raised and shown and a tap dismisses it and
	 * clears the flag; otherwise it stays hidden and the flag is cleared anyway.
	 */
	public void showMengbanNoteList() {
		if (WeitianApp.getInstance().isFirstNoteList()) {
			mengbanRelaiveLayout.bringToFront();
			bringChildToFront(mengbanRelaiveLayout);
			mengbanRelaiveLayout.setVisibility(View.VISIBLE);
			mengbanRelaiveLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mengbanRelaiveLayout.setVisibility(View.GONE);
					WeitianApp.getInstance().setFirstNoteList(false);
				}
			});
		} else {
			mengbanRelaiveLayout.setVisibility(View.GONE);
			WeitianApp.getInstance().setFirstNoteList(false);
		}
	}
	public void hideMengbanNoteList(){
		mengbanRelaiveLayout.setVisibility(View.GONE);
	}


	/**
	 * The adapter must also implement ListAdapter, or the cast throws ClassCastException; it is
	 * kept for filtering.
	 */
	public void setAdapter(SearchableListAdapter adapter) {
		listAdapter = adapter;
		listView.setAdapter((ListAdapter) adapter);
	}

	public void setSlideSwitchCellClickListener(
			SlideSwitchCellClickEventListener listener) {
		listView.setClickEventListener(listener);
	}

	public void invalidateListView() {
		if (listView != null)
			listView.invalidateViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// onLayout runs on many passes, but sizes are measured only on the first. Example with
		// margins 0: parent 1920, top bar 150, bottom bar 120 gives listViewInitHeight 1650,
		// container height 1650 at top 150, and bottomBarInitY 1800 plus 2 dp.
		if (isLayoutFinish == false) {
			parentWidth = getWidth();
			parentHeight = getHeight();

			int topBarHeight = topBar.getHeight();
			int bottomBarHeight = bottomBar.getHeight();

			LayoutParams listViewParams = (LayoutParams) listViewContainer
					.getLayoutParams();

			// set margins top according to top bar's height
			listViewParams.setMargins(0, listViewTopMargin + topBarHeight, 0, 0);
			listViewParams.width = parentWidth;

			// listview initialize height
			listViewInitHeight = parentHeight - topBarHeight - bottomBarHeight;

			listViewParams.height = listViewInitHeight - listViewTopMargin
					- listViewBottomMargin;
			listViewContainer.setLayoutParams(listViewParams);

			// bottom bar init position
			bottomBarInitY = (int) (listViewInitHeight + topBarHeight + ViewUtils
					.convertDpToPixel(2, context));

			// set bottom bar's params
			LayoutParams bottomBarParams = (LayoutParams) getBottomBar()
					.getLayoutParams();
			bottomBarParams.setMargins(0, bottomBarInitY, 0, 0);
			bottomBarParams.width = parentWidth;
			bottomBarParams.height = bottomBarHeight;
			bottomBar.setLayoutParams(bottomBarParams);

			isLayoutFinish = true;

			// Runs after isLayoutFinish is set, so the stored sizes are ready; in NORMAL mode the
			// bottom bar slides off and the list extends downward.
			hideBottomBar();
		}
	}

	/**
	 * Moves only the top bar up by its height. The list frame jumps to the whole parent at once
	 * instead of waiting for the animation. Blocked by SEND_MODE, by disabled auto-hide or when
	 * already hidden.
	 */
	private void hideTopBarAndBottomBar() {
		if (autoHideBarsEnabled && listMode != ListMode.SEND_MODE
				&& barState == BarState.SHOW) {
			barState = BarState.HIDE;
			// 获取顶部和底部高度
			int topBarHeight = topBar.getHeight();
			int bottomBarHeight = bottomBar.getHeight();

			// 移动顶部栏到-height位置
			RelativeLayoutViewUtilities.animateViewToYPosition(getTopBar(),
					-topBarHeight, 200, null);

			RelativeLayoutViewUtilities.resetViewWithFrame(
					LibraryListContainerView.this, listViewContainer, 0, 0,
					parentWidth, parentHeight);
		}
	}

	/**
	 * Allowed in any mode, so SEND_MODE can restore bars hidden earlier.
	 */
	private void showTopBarAndBottomBar() {
		if (barState == BarState.HIDE) {
			barState = BarState.SHOW;
			// 获取顶部和底部高度
			final int topBarHeight = topBar.getHeight();
			final int bottomBarHeight = bottomBar.getHeight();

			// 调整显示内容的位置
			// 顶部栏恢复到0位置
			AnimationStopListener listener = new AnimationStopListener() {

				@Override
				public void animationDidStop() {

					// Runs after the top bar returns; adding bottomBarHeight lets the list reach
					// the bottom edge. With the sizes above: top 150, height 1650 + 120 = 1770,
					// ending at 1920.
					RelativeLayoutViewUtilities.resetViewWithFrame(
							LibraryListContainerView.this, listViewContainer,
							0, topBarHeight + listViewTopMargin, parentWidth,
							listViewInitHeight - listViewTopMargin
									- listViewBottomMargin + bottomBarHeight);
				}
			};

			RelativeLayoutViewUtilities.animateViewToYPosition(getTopBar(), 0,
					200, listener);
		}
	}

	/**
	 * bottomBarState holds the bottom bar's shown/hidden state. The call does nothing when
	 * auto-hide is off, in SEND_MODE, or when the bar is already hidden.
	 */
	public void hideBottomBar() {
		if (autoHideBarsEnabled && listMode != ListMode.SEND_MODE
				&& bottomBarState == BarState.SHOW) {
			bottomBarState = BarState.HIDE;
			// 获取顶部和底部高度
			int bottomBarHeight = bottomBar.getHeight();
			// The list is reframed at once to start below the top bar with the full parent height.
			// The bar's target Y is bottomBarInitY plus its height, which puts it below the
			// visible area.
			int topBarHeight = topBar.getHeight();
			// 调整显示内容的位置
			RelativeLayoutViewUtilities.resetViewWithFrame(
					LibraryListContainerView.this, listViewContainer, 0,
					topBarHeight + listViewTopMargin, parentWidth, parentHeight);
			// 底部栏移到初始位置下方
			RelativeLayoutViewUtilities.animateViewToYPosition(
					LibraryListContainerView.this.getBottomBar(), bottomBarInitY
							+ bottomBarHeight, 200,
					new RelativeLayoutViewUtilities.AnimationStopListener() {

						@Override
						public void animationDidStop() {

						}
					});
		}
	}

	/**
	 * Also animates the top bar back to 0, but leaves barState unchanged.
	 */
	public void showBottomBar() {
		if (bottomBarState == BarState.HIDE) {
			bottomBarState = BarState.SHOW;
			// 获取顶部高度
			final int topBarHeight = topBar.getHeight();

			RelativeLayoutViewUtilities.animateViewToYPosition(getTopBar(), 0,
					200, null);

			// 调整显示内容的位置
			final int bottomBarHeight = bottomBar.getHeight();

			// 底部栏回到初始位置
			AnimationStopListener listener = new AnimationStopListener() {

				@Override
				public void animationDidStop() {
					// Restores the list to the frame from the first layout, between the two bars,
					// once the bottom bar is back at bottomBarInitY.
					RelativeLayoutViewUtilities.resetViewWithFrame(
							LibraryListContainerView.this, listViewContainer, 0,
							topBarHeight + listViewTopMargin, parentWidth,
							listViewInitHeight - listViewTopMargin
									- listViewBottomMargin);

				}
			};
			RelativeLayoutViewUtilities.animateViewToYPosition(getBottomBar(),
					bottomBarInitY, 200, listener);
		}
	}

	public ViewGroup getTopBar() {
		return topBar;
	}

	/**
	 * Removes any previous top bar and gives the new one a fixed id at the top; sizes are measured
	 * only once, so a bar swapped after the first layout keeps the old stored sizes.
	 */
	public void setTopBar(ViewGroup topBar) {
		if (this.topBar != null) {
			removeView(this.topBar);
		}
		topBar.setId(R.id.library_item_list_view_top_bar);
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		topBarParams.setMargins(0, 0, 0, 0);
		this.topBar = topBar;
		addView(topBar, topBarParams);
	}

	public ViewGroup getBottomBar() {
		return bottomBar;
	}

	/**
	 * Same replacement rules as setTopBar; its final position comes from the first onLayout pass.
	 */
	public void setBottomBar(ViewGroup bottomBar) {
		if (this.bottomBar != null) {
			removeView(this.bottomBar);
		}
		bottomBar.setId(R.id.library_item_list_view_bottom_bar);
		RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomBarParams.setMargins(0, 0, 0, 0);
		this.bottomBar = bottomBar;
		addView(bottomBar, bottomBarParams);
	}

	public int getListViewTopMargin() {
		return listViewTopMargin;
	}

	/**
	 * Takes effect at the next first-layout pass or at the next show or hide call.
	 */
	public void setListViewTopMargin(int listViewTopMargin) {
		this.listViewTopMargin = listViewTopMargin;
	}

	public int getListViewBottomMargin() {
		return listViewBottomMargin;
	}

	public void setListViewBottomMargin(int listViewBottomMargin) {
		this.listViewBottomMargin = listViewBottomMargin;
	}

	public ListMode getListMode() {
		return listMode;
	}

	/**
	 * SEND_MODE forces both bars visible, since the hide methods refuse in that mode; NORMAL hides
	 * the bottom bar; other modes are only stored.
	 */
	public void setListMode(ListMode listMode) {
		this.listMode = listMode;

		if (listMode == ListMode.SEND_MODE) {
			if (barState == BarState.HIDE) {
				showTopBarAndBottomBar();
			}
			if (bottomBarState == BarState.HIDE) {
				showBottomBar();
			}
		} else if (listMode == ListMode.NORMAL) {
			hideBottomBar();
		}

	}

	public boolean isAutoHideBarsEnabled() {
		return autoHideBarsEnabled;
	}

	/**
	 * Turning this off blocks only hiding; the show methods still run.
	 */
	public void setAutoHideBarsEnabled(boolean autoHideBarsEnabled) {
		this.autoHideBarsEnabled = autoHideBarsEnabled;
	}

}
