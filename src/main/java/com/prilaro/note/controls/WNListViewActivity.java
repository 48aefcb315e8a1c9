/*
 * Activity hosting a full-screen list with a replaceable top bar and bottom bar, each placed in
 * its own container from the activity layout. onCreate looks up the two containers and the
 * SlideSwitchListView, so the setters here work only after onCreate has run; earlier calls hit
 * null fields. Resume and pause are forwarded to an analytics agent so that time on each screen is
 * tracked.
 */
package com.prilaro.note.controls;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.prilaro.note.R;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView;
import com.umeng.analytics.MobclickAgent;

public class WNListViewActivity extends Activity {

    private RelativeLayout topBarContainer;
    private RelativeLayout bottomBarContainer;
    private SlideSwitchListView listView;

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void setTopBar(RelativeLayout topBar){
        // Clearing the container first means each call replaces the previous top bar instead of
        // stacking a second one beside it.
        topBarContainer.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        topBarContainer.addView(topBar, params);
    }

    public void setBottomBar(WNToolBar bottomBar){
        bottomBarContainer.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        bottomBarContainer.addView(bottomBar, params);
    }

    /**
     * Takes a View visibility constant such as View.GONE, and applies it to the whole container
     * rather than to the bar itself.
     */
    public void setTopBarVisible(int visibility){
        topBarContainer.setVisibility(visibility);
    }

    public void setBottomBarVisible(int visibility){
        bottomBarContainer.setVisibility(visibility);
    }

    public void setListViewAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setSlideSwitchCellClickListener(SlideSwitchListView.SlideSwitchCellClickEventListener clickEventListener) {
        listView.setClickEventListener(clickEventListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wnlist_view);

        topBarContainer = (RelativeLayout)findViewById(R.id.wn_list_view_activity_topbar_container);
        bottomBarContainer = (RelativeLayout)findViewById(R.id.wn_list_view_activity_bottombar_container);
        listView = ((SlideSwitchListView)findViewById(R.id.wn_list_view_activity_list_view));
        listView.setVerticalFadingEdgeEnabled(false);
    }

}
