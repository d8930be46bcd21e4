// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video renderer not rebuilt here.
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {
    public static final int SCREEN_TYPE_DEFAULT = 0;

    /** The stand-in player keeps the picture's own aspect whatever the type. */
    public static void setShowType(int type) {}
}
