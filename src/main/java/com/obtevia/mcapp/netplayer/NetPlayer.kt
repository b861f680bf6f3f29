package com.obtevia.mcapp.netplayer

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The video surface of NetPlayerView: a VideoView with play/stop, the source URL, and the music
 * stream volume and mute.
 */
class NetPlayer(context: Context, attrs: AttributeSet?, defStyle: Int) : VideoView(context, attrs, defStyle) {
    private val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var mbMute = false
    private var mnMuteVolume = 0

    fun setVideoSrc(src: String?) {
        if (src.isNullOrEmpty()) return
        setVideoURI(Uri.parse(src))
    }

    fun play() = start()

    fun stop() = stopPlayback()

    fun onPause() = pause()

    fun onDestroy() {
        stopPlayback()
        if (mbMute) setMute(false)
    }

    fun getMaxVolume(): Int = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    fun getCurVolume(): Int = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    fun setCurVol(volume: Int) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume.coerceIn(0, getMaxVolume()), 0)
        mbMute = false
    }

    /** Mute keeps the volume it silenced and restores it on unmute. */
    fun setMute(mute: Boolean) {
        if (mute == mbMute) return
        if (mute) {
            mnMuteVolume = getCurVolume()
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mnMuteVolume, 0)
        }
        mbMute = mute
    }

    fun isMute(): Boolean = mbMute
}
