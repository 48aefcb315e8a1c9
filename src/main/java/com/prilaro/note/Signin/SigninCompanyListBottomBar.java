/*
 * Empty RelativeLayout subclass that adds nothing beyond the context constructor.
 */
package com.prilaro.note.Signin;

import android.content.Context;
import android.widget.RelativeLayout;

public class SigninCompanyListBottomBar extends RelativeLayout {

    public SigninCompanyListBottomBar(Context context) {
        super(context);
    }
}
