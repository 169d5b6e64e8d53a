/*
 * Wraps one ImageView that fills the frame; callers load the avatar into it through getHeadImage,
 * and the tests treat a non-null drawable as a finished load.
 */
package com.garribex.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A user's avatar. */
public class HeadView extends FrameLayout {
    private final ImageView headImage;

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headImage = new ImageView(context);
        addView(headImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getHeadImage() {
        return headImage;
    }
}
