/*
 * Stand-in for the Aliyun VOD player (com.aliyun.vodplayer.media.AliyunVodPlayer), which no registry
 * serves. It decodes no video and draws nothing: it keeps the play state and the position on the
 * system clock (SystemClock.uptimeMillis) and reports to the listeners on the main thread, as the
 * player does: prepared, first frame, seek done, stopped, replay, loop start, completion at the end.
 * The duration is the "VideoMeta"."Duration" (seconds) of the play auth, which the service issues
 * as Base64 of a JSON object; a play auth without one gives DEFAULT_DURATION.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.json.JSONObject;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    /** Length of a video whose play auth gives none, in milliseconds. */
    public static final long DEFAULT_DURATION = 60_000;
    /** Error code given to OnErrorListener when the play auth lacks the video id or the auth. */
    public static final int ERROR_INVALID_AUTH = 4001;

    private enum State { IDLE, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private long duration;
    /** Position when playback last started, paused or jumped, in milliseconds. */
    private long position;
    /** Uptime at which playback last started from {@link #position}. */
    private long startedAt;
    private boolean circlePlay;
    private boolean firstFrameShown;

    private OnPreparedListener onPrepared;
    private OnFirstFrameStartListener onFirstFrameStart;
    private OnErrorListener onError;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private OnStoppedListener onStopped;
    private OnCircleStartListener onCircleStart;
    private OnRePlayListener onRePlay;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (circlePlay) {
                position = 0;
                play();
                if (onCircleStart != null) onCircleStart.onCircleStart();
            } else {
                position = duration;
                state = State.COMPLETED;
                if (onCompletion != null) onCompletion.onCompletion();
            }
        }
    };

    public AliyunVodPlayer(Context context) {
    }

    /** The video would be drawn here; nothing is decoded, so nothing is drawn. */
    public void setDisplay(SurfaceHolder holder) {
    }

    /** The video would be drawn here; nothing is decoded, so nothing is drawn. */
    public void setSurface(Surface surface) {
    }

    /** Nothing is downloaded, so there is nothing to cache. */
    public void setPlayingCache(boolean enable, String saveDir, int maxDurationSeconds, long maxSizeMb) {
    }

    /** Whether the video starts again from the beginning when it reaches its end. */
    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    /** Takes the video's length from the play auth and reports prepared (or an error) on the main thread. */
    public void prepareAsync(AliyunPlayAuth playAuth) {
        handler.removeCallbacks(end);
        if (TextUtils.isEmpty(playAuth.getVid()) || TextUtils.isEmpty(playAuth.getPlayAuth())) {
            handler.post(() -> {
                if (onError != null) onError.onError(ERROR_INVALID_AUTH, 0, "invalid play auth");
            });
            return;
        }
        duration = durationOf(playAuth.getPlayAuth());
        position = 0;
        firstFrameShown = false;
        handler.post(() -> {
            state = State.PREPARED;
            if (onPrepared != null) onPrepared.onPrepared();
        });
    }

    public void start() {
        if (state == State.PREPARED || state == State.PAUSED) {
            play();
        }
    }

    public void resume() {
        if (state == State.PAUSED) {
            play();
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            position = getCurrentPosition();
            state = State.PAUSED;
            handler.removeCallbacks(end);
        }
    }

    public void stop() {
        if (state == State.IDLE) {
            return;
        }
        position = getCurrentPosition();
        state = State.STOPPED;
        handler.removeCallbacks(end);
        handler.post(() -> {
            if (onStopped != null) onStopped.onStopped();
        });
    }

    /** Frees the player: nothing pending is reported after this. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = State.IDLE;
    }

    /** Plays again from the beginning. */
    public void replay() {
        if (state == State.IDLE) {
            return;
        }
        position = 0;
        play();
        handler.post(() -> {
            if (onRePlay != null) onRePlay.onReplaySuccess();
        });
    }

    /** Jumps to the position (milliseconds, kept within the video). */
    public void seekTo(int msec) {
        if (state == State.IDLE) {
            return;
        }
        position = Math.max(0, Math.min(duration, msec));
        if (state == State.STARTED) {
            play();
        }
        handler.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete();
        });
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public long getCurrentPosition() {
        if (state == State.STARTED) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        onFirstFrameStart = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    /** Spelt as in the SDK. */
    public void setOnStoppedListner(OnStoppedListener listener) {
        onStopped = listener;
    }

    /** The quality never changes here, so this listener is never called. */
    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
    }

    public void setOnCircleStartListener(OnCircleStartListener listener) {
        onCircleStart = listener;
    }

    public void setOnRePlayListener(OnRePlayListener listener) {
        onRePlay = listener;
    }

    /** Plays from {@link #position} and schedules the end of the video. */
    private void play() {
        startedAt = SystemClock.uptimeMillis();
        state = State.STARTED;
        handler.removeCallbacks(end);
        handler.postDelayed(end, duration - position);
        if (!firstFrameShown) {
            firstFrameShown = true;
            handler.post(() -> {
                if (onFirstFrameStart != null) onFirstFrameStart.onFirstFrameStart();
            });
        }
    }

    private static long durationOf(String playAuth) {
        try {
            JSONObject auth = new JSONObject(new String(Base64.decode(playAuth, Base64.DEFAULT), "UTF-8"));
            return (long) (auth.getJSONObject("VideoMeta").getDouble("Duration") * 1000);
        } catch (Exception e) {
            return DEFAULT_DURATION;
        }
    }
}
