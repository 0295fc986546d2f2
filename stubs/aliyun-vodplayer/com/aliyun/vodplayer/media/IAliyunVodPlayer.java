/*
 * Stand-in for the Aliyun VOD player's interface (com.aliyun.vodplayer.media.IAliyunVodPlayer), which
 * no registry serves: the listener interfaces through which AliyunVodPlayer reports its state.
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnErrorListener {
        void onError(int code, int extra, String msg);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnStoppedListener {
        void onStopped();
    }

    interface OnChangeQualityListener {
        void onChangeQualitySuccess(String finalQuality);

        void onChangeQualityFail(int code, String msg);
    }

    interface OnCircleStartListener {
        void onCircleStart();
    }

    interface OnRePlayListener {
        void onReplaySuccess();
    }
}
