/*
 * Top bar for the company picker: it hides the left button and shows a right Done button, and
 * places a centred title showing the company string on the bar view. The CommonTopBar base asks
 * the overridden getters for bitmaps and visibilities by mode. Every override here gives the same
 * answer whatever the mode. The Done bitmaps and title are set up in initUI, which each
 * constructor calls after super.
 */
package com.prilaro.note.Signin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.views.TopBar.CommonTopBar;

public class SigninCompanyListTopBar extends CommonTopBar{

    /**
     * Decoded once in initUI and returned by the right-button getters for every mode.
     */
    private Bitmap normalDoneButtonBitmap;
    private Bitmap pressedDoneButtonBitmap;

    public SigninCompanyListTopBar(Context context) {
        super(context);
        initUI();
    }

    public SigninCompanyListTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public SigninCompanyListTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    /**
     * The left button has no image since leftButtonVisibility always returns GONE.
     */
    @Override
    protected Bitmap getLeftButtonBitmap(Mode editMode) {
        return null;
    }

    @Override
    protected Bitmap getLeftButtonHighlightedBitmap(Mode editMode) {
        return null;
    }

    @Override
    protected Bitmap getRightButtonBitmap(Mode editMode) {
        return normalDoneButtonBitmap;
    }

    @Override
    protected Bitmap getRightButtonHighlightedBitmap(Mode editMode) {
        return pressedDoneButtonBitmap;
    }

    @Override
    protected int leftButtonVisibility(Mode editMode) {
        return View.GONE;
    }

    @Override
    protected int rightButtonVisibility(Mode editMode) {
        return View.VISIBLE;
    }

    //region UI Methods
    private void initUI() {
        normalDoneButtonBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.btn_icon_done_normal);
        pressedDoneButtonBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.btn_icon_done_pressed);
        setNoteColor(Color.BLACK);
        setEditMode(Mode.NORMAL);

        // Inflated with no parent, so the layout params built below are what position the title
        // inside the bar view.
        RelativeLayout titleView = (RelativeLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.note_top_bar_title_view, null);
        ((TextView) titleView.findViewById(R.id.note_top_view_title)).setText(R.string.company);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, so the title is centred both horizontally and
        // vertically.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        RelativeLayout barView = getBarView();
        barView.addView(titleView, params);
    }
    //endregion
}
