/*
 * Plays a video into a SurfaceView in two steps. showVideo creates a MediaPlayer on the URL and
 * starts preparing it asynchronously. surfaceViewDisplay then attaches the surface, enlarges the
 * view to cover its container and starts playback, so it needs the player prepared and the surface
 * created. volumeZero mutes a player.
 */
package com.ralvanix.dpwork.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;

public class MediaPlayerUtil {

    public static MediaPlayer showVideo(SurfaceView surfaceView, String videoUrl, boolean isLoop,
                                        SurfaceHolder.Callback callback,
                                        MediaPlayer.OnPreparedListener onPreparedListener){
        Uri uri = Uri.parse(videoUrl);//转成URI
        MediaPlayer mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().setKeepScreenOn(true);
        SurfaceHolder holder = surfaceView.getHolder();
        // The caller's callback is how it learns that the surface exists, which surfaceViewDisplay
        // needs before it attaches the display.
        holder.addCallback(callback);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(isLoop);//是否循环播放
        mediaPlayer.seekTo(0);
        // A failure here is only printed, and the player is returned unprepared.
        try{
            mediaPlayer.setDataSource(surfaceView.getContext(),uri);
            mediaPlayer.prepareAsync(); //异步准备
        }
        catch(IOException e){ e.printStackTrace(); }
        // The wrapper only forwards to the caller's listener, so onPreparedListener must not be
        // null or the prepared callback throws.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
        });
        return mediaPlayer;
    }

    public static void volumeZero(MediaPlayer mediaPlayer){
        mediaPlayer.setVolume(0F,0F);
    }

    public static void surfaceViewDisplay(SurfaceView surfaceView,View thisView, MediaPlayer mediaPlayer){
        try{
            mediaPlayer.setDisplay(surfaceView.getHolder());
            final int videoWidth = mediaPlayer.getVideoWidth();
            final int videoHeight = mediaPlayer.getVideoHeight();
            final int surfaceWidth = thisView.getWidth();
            final int surfaceHeight = thisView.getHeight();
            // Only enlarges, and only when the video is smaller than the view in some direction.
            // It scales by the larger ratio so the video covers both directions with its aspect
            // kept, and any overflow is cropped. Example: a 540x360 video in a 1080x1440 view
            // gives ratios 2.0 and 4.0, so the view becomes 2160x1440 and is centered.
            if( videoWidth<surfaceWidth || videoHeight<surfaceHeight ){
                //计算当前surfaceView适应屏幕的比例 取大 局部放大适应全屏
                float max = Math.max((float) surfaceWidth / (float) videoWidth,(float) surfaceHeight / (float) videoHeight);
                //按照最大比例等比例缩放
                int width = (int) Math.ceil((float) videoWidth * max);
                int height = (int) Math.ceil((float) videoHeight * max);
                // 设置surfaceView的布局参数
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
                // 然后surfaceView剧中显示
                lp.gravity = Gravity.CENTER;
                // These LinearLayout parameters assume the SurfaceView sits in a LinearLayout.
                surfaceView.setLayoutParams(lp);
            }
            // 然后开始播放视频
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure, such as start on a player that is not yet prepared, is printed and
            // playback does not begin.
            e.printStackTrace();
        }
    }
}
