/*
 * Stand-in for the EasyFlipView library, which is not served here: a frame of two faces, its first
 * child the front and its second the back, that flipTheView() turns to the other face.
 */
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private boolean mFrontShown = true;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showFace();
    }

    public void flipTheView() {
        mFrontShown = !mFrontShown;
        showFace();
    }

    private void showFace() {
        getChildAt(0).setVisibility(mFrontShown ? VISIBLE : GONE);
        getChildAt(1).setVisibility(mFrontShown ? GONE : VISIBLE);
    }
}
