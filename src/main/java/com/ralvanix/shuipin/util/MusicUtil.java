/*
 * Manages four MediaPlayer slots in a singleton that is created on the first get call. playBi
 * plays R.raw.buzzer once, play loops a given raw resource and play3 plays one once. Each of these
 * first stops, resets and releases whatever its slot holds, so a new call restarts the sound.
 * play2 instead ignores the call while its own looping player is still playing. stopBg, stop and
 * stop2 release the matching slot and set it to null.
 */
package com.ralvanix.shuipin.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralvanix.shuipin.R;

public class MusicUtil {
    private MediaPlayer mediaPlayerBg;
    private MediaPlayer mediaPlayerTe;

    private MediaPlayer mediaPlayerTe2;
    private MediaPlayer mediaPlayerTe3;

    private static MusicUtil musicUtil = null;

    public static MusicUtil get() {
        if (musicUtil == null) {
            musicUtil = new MusicUtil();
        }
        return musicUtil;
    }

    public MusicUtil playBi(Context context) {   // 播放音乐

        // Stop, reset, then release frees the player's resources; nulling the field makes a later
        // stop call a no-op.
        if (mediaPlayerBg != null) {
            mediaPlayerBg.stop();
            mediaPlayerBg.reset();
            mediaPlayerBg.release();
            mediaPlayerBg = null;
        }

        mediaPlayerBg = MediaPlayer.create(context, R.raw.buzzer);
        mediaPlayerBg.setLooping(false);
        mediaPlayerBg.start();

        return this;
    }


    public MusicUtil stopBg() {

        if (mediaPlayerBg != null) {
            mediaPlayerBg.stop();
            mediaPlayerBg.reset();
            mediaPlayerBg.release();
            mediaPlayerBg = null;
        }

        return this;
    }

    public void play(Context context, int no) {   // 播放音乐

        if (mediaPlayerTe != null) {
            mediaPlayerTe.stop();
            mediaPlayerTe.reset();
            mediaPlayerTe.release();
            mediaPlayerTe = null;
        }

        mediaPlayerTe = MediaPlayer.create(context, no);
        mediaPlayerTe.setLooping(true); // 停止后在重新播放
        mediaPlayerTe.start();
    }

    public void stop(){

        if (mediaPlayerTe != null) {
            mediaPlayerTe.stop();
            mediaPlayerTe.reset();
            mediaPlayerTe.release();
            mediaPlayerTe = null;
        }
    }

    public void play2(Context context, int no) {   // 播放音乐

        // A looping player keeps playing until stop2, so repeated play2 calls neither restart nor
        // stack the sound.
        if (mediaPlayerTe2 != null && mediaPlayerTe2.isPlaying()) {
            return;
        }

        // Exceptions from creating or starting the player are printed, not passed to the caller.
        try {
            mediaPlayerTe2 = MediaPlayer.create(context, no);
            mediaPlayerTe2.setLooping(true); // 停止后在重新播放
            mediaPlayerTe2.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop2() {

        if (mediaPlayerTe2 != null) {
            mediaPlayerTe2.stop();
            mediaPlayerTe2.reset();
            mediaPlayerTe2.release();
            mediaPlayerTe2 = null;
        }
    }

    public void play3(Context context, int no) {   // 播放音乐

        if (mediaPlayerTe3 != null) {
            mediaPlayerTe3.stop();
            mediaPlayerTe3.reset();
            mediaPlayerTe3.release();
            mediaPlayerTe3 = null;
        }

        mediaPlayerTe3 = MediaPlayer.create(context, no);
        mediaPlayerTe3.setLooping(false);
        mediaPlayerTe3.start();
    }
}
