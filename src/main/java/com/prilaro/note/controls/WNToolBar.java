/*
 * Base toolbar layout that holds at most one background view and one centered title view as
 * children, and replaces either one when a new one is set. Both setters finish by raising the
 * title to the front, so the title stays visible whatever order the two are set in.
 */
package com.prilaro.note.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class WNToolBar extends RelativeLayout {

    private View backgroundView = null;
    private View titleView = null;

    public void setTitleView(View titleView){
        // A null argument leaves the current title in place; only the reordering below still runs.
        if(titleView != null){

            if(this.titleView != null){
                removeView(this.titleView);
            }

            this.titleView = titleView;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            // -1 is RelativeLayout.TRUE, which switches the rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            addView(this.titleView, params);
        }
        resetViewOrder();
    }

    public void setBackgroundView(View backgroundView){
        if(backgroundView != null){

            if(this.backgroundView != null){
                removeView(this.backgroundView);
            }

            this.backgroundView = backgroundView;

            // Full width and pinned to the top-left, the background spans the bar while its height
            // follows its content.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            addView(this.backgroundView, params);
        }
        resetViewOrder();
    }

    // keeps the title above the background
    private void resetViewOrder() {

        if(titleView != null){
            bringChildToFront(titleView);
        }
    }

    private void init() {

    }

    public WNToolBar(Context context) {
        super(context);
        init();
    }

    public WNToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WNToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
