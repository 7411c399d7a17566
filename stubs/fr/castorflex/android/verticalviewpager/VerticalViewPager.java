/*
 * Stand-in for the VerticalViewPager library, whose build for the old support library is not
 * served here: a ViewPager turned on its side, its pages laid one under another and turned by
 * vertical drags.
 */
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Moves each page back to the pager's left edge and down by as many steps as it lies
        // across, a step being its height plus the page margin. Later pages draw over earlier ones.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = page.getLeft() - getScrollX();
                page.setTranslationX(-offset);
                page.setTranslationY(offset / (page.getWidth() + getPageMargin()) * (page.getHeight() + getPageMargin()));
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Swaps the event's axes, so that a vertical drag pages as a horizontal one would. */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
