package com.obtevia.mcapp.netplayer

class NetPlayerUtils {
    enum class DRAG_MODE {
        NONE, // 이동 또는 확대버튼 안보임
        MOVE, // 이동버튼만 보임
        ZOOM // 확대버튼만 보임
    }

    /**
     * NetPlayerProperty starts with DOWN and stores this as dragType.
     */
    enum class DRAG_TYPE {
        UP, DOWN
    }
}
