/*
 * The callback through which WebScrollView reports each scroll change's new and old offsets.
 */
package com.obtevia.mcapp.netplayer

interface WebViewScrollListener {
    fun onScrollEvent(l: Int, t: Int, oldl: Int, oldt: Int)
}
