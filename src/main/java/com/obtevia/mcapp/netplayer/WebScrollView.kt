/*
 * A WebView that records its latest nonzero vertical scroll offset in a value shared by every
 * instance, and passes each scroll change to an optional listener set through
 * setOnScrollChangedlistener.
 */
package com.obtevia.mcapp.netplayer

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class WebScrollView : WebView {
    var listener: WebViewScrollListener? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var netPlayer: NetPlayerLayout? = null
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)


        // A scroll back to the top (t of 0) leaves value unchanged, so scrolling 0 to 120 and back
        // to 0 leaves 120.
        if(t != 0)
            value = t

        listener?.apply{
            onScrollEvent(l, t, oldl, oldt)
        }
    }

    fun setLoadUrlChangedlistener(netPlayer: NetPlayerLayout?){
        this.netPlayer = netPlayer
    }

    fun setOnScrollChangedlistener(listener: WebViewScrollListener?){
        this.listener = listener
    }

    companion object {
        var value = 0
    }

}
