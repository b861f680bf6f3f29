/*
 * A WebView that records the latest nonzero vertical scroll offset. While the ScrollTempFlag
 * reports true, it snaps a jump to the top back to that offset. Otherwise it forwards scroll
 * changes to the ScrollListener. Both behaviours need a listener set through
 * setOnScrollChangedlistener. The NetPlayerView reference is only stored.
 */
package com.belrarel;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebScrollView extends WebView {

    ScrollListener scrollListener;
    ScrollTempFlag scrollTempFlag = new ScrollTempFlag();
    /**
     * Static, so every instance of this view shares one recorded offset.
     */
    static int lastScrollY;
    NetPlayerView loadUrlChangedListener;

    public WebScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A zero offset is not recorded, so lastScrollY still holds the position from before a
        // jump to the top.
        if (t != 0)
        {
            lastScrollY = t;
        }
        // Without a listener, only the recording above happens.
        if (scrollListener != null) {
            if (scrollTempFlag.getTemp())
            {
               if (t == 0)
               {
                   // Example: scrolled to 250 and then reset to 0 while the flag is set, the view
                   // scrolls back to 250. Had it been at 80, it stays at 0.
                   if (lastScrollY > 100)
                   {
                       scrollTo(0, lastScrollY);
                   }
                   else
                   {
                       scrollTo(0, 0 );
                   }
               }
                // 스크롤 차단
            }
            else
            {
                scrollListener.onScrollEvent(l, t, oldl, oldt);
            }
        }
    }

    public void setLoadUrlChangedlistener(NetPlayerView listener)
    {
        loadUrlChangedListener = listener;
    }


    public void setOnScrollChangedlistener(ScrollListener listener) {
        scrollListener = listener;
    }

    public WebScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebScrollView(Context context) {
        super(context);
    }

}
