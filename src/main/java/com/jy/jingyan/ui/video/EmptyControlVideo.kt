package com.jy.jingyan.ui.video

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 无任何控制界面的播放器
 */
class EmptyControlVideo(context: Context, attrs: AttributeSet?) : StandardGSYVideoPlayer(context, attrs) {

    /**
     * 当前播放位置（毫秒）
     */
    fun getPlayPosition(): Int = currentPositionWhenPlaying
}
