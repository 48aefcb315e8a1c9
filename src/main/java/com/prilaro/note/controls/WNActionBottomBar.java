/*
 * Bottom action bar that inflates its own layout as the background of a WNToolBar and lets callers
 * attach handlers to the clear and confirm buttons inside that layout. Each constructor runs init,
 * so the inflated view exists before any listener setter can be called.
 */
package com.prilaro.note.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prilaro.note.R;

public class WNActionBottomBar extends WNToolBar {

    private RelativeLayout backgroundView = null;

    public void setClearButtonListener(View.OnClickListener clickListener){
        if(backgroundView != null){
            // If the layout lacks this button, the lookup returns null and the listener is
            // silently dropped.
            Button clearButton = (Button)backgroundView.findViewById(R.id.toolbar_action_bottom_clear_button);
            if(clearButton != null){
                clearButton.setOnClickListener(clickListener);
            }
        }
    }

    public void setConfirmButtonListener(View.OnClickListener clickListener){
        if(backgroundView != null){
            Button confirmButton = (Button)backgroundView.findViewById(R.id.toolbar_action_bottom_confirm_button);
            if(confirmButton != null){
                confirmButton.setOnClickListener(clickListener);
            }
        }
    }

    private void init() {
        // Inflated with no parent, so setBackgroundView supplies the layout params when it adds
        // the view.
        backgroundView = (RelativeLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.toolbar_action_bottom_bar, null);
        setBackgroundView(backgroundView);
    }

    public WNActionBottomBar(Context context) {
        super(context);
        init();
    }

    public WNActionBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WNActionBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

}
