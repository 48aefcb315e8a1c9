/*
 * Top bar that shows a black, centered text title over a stretched image background, built on
 * WNToolBar's title and background slots. Each constructor calls init, which sets the title first
 * and the background second.
 */
package com.prilaro.note.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.R;

public class WNTextTitleTopBar extends WNToolBar {

    private ImageView backgroundView;
    private TextView titleTextView;

    public void setTitleText(String titleText){
        if(titleTextView != null){
            titleTextView.setText(titleText);
        }
    }

    private void init() {
        titleTextView = new TextView(this.getContext());
        titleTextView.setTextColor(Color.BLACK);
        // The background is added after this title, but WNToolBar brings the title back to the
        // front.
        setTitleView(titleTextView);

        backgroundView = new ImageView(this.getContext());
        backgroundView.setImageResource(R.drawable.title_bar_bg);
        // FIT_XY stretches the drawable to the bar's full size regardless of its aspect ratio.
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);

        setBackgroundView(backgroundView);
    }

    public WNTextTitleTopBar(Context context) {
        super(context);
        init();
    }

    public WNTextTitleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WNTextTitleTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
