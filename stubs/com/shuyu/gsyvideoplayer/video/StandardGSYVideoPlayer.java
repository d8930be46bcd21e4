// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video renderer not rebuilt here: a plain
// player on Android's own MediaPlayer, drawing into a SurfaceView, with a title text and no controls.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

public class StandardGSYVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private final TextView mTitleTextView;
    private MediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    private String mUrl;
    private boolean mLooping, mPrepared, mCompletion;
    private int mSeekOnStart;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTitleTextView = new TextView(context);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * cacheWithPlay is ignored and true is always returned; this stub only records the url and
     * title, whereas GSYVideoPlayer can cache the stream while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitleTextView.setText(title);
        return true;
    }

    public void startPlayLogic() {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(mLooping);
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mSeekOnStart > 0) mp.seekTo(mSeekOnStart);
            mp.start();
        });
        mPlayer.setOnCompletionListener(mp -> mCompletion = true);
        if (mHolder != null) mPlayer.setDisplay(mHolder);
        try {
            mPlayer.setDataSource(mUrl);
            mPlayer.prepareAsync();
        } catch (IOException ignored) {
            // a source that cannot be opened plays nothing
        }
    }

    public void seekTo(int position) {
        mSeekOnStart = position;
        if (mPrepared) mPlayer.seekTo(mSeekOnStart);
    }

    public int getCurrentPositionWhenPlaying() {
        return mPrepared ? mPlayer.getCurrentPosition() : mSeekOnStart;
    }

    public void onVideoPause() {
        if (mPrepared && mPlayer.isPlaying()) mPlayer.pause();
    }

    /**
     * seek is ignored, so playback goes on from where the MediaPlayer paused, unlike
     * GSYVideoPlayer, which with seek true seeks back to the saved position.
     */
    public void onVideoResume(boolean seek) {
        if (mPrepared && !mPlayer.isPlaying()) mPlayer.start();
    }

    public boolean isCompletion() {
        return mCompletion;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** Nothing here rotates the screen. */
    public void setNeedOrientationUtils(boolean need) {}

    /** The picture always keeps its own aspect inside the view. */
    public void setAutoFullWithSize(boolean autoFull) {}

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void release() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mPrepared = false;
        mCompletion = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mPlayer != null) mPlayer.setDisplay(null);
    }
}
