/*
 * Checks CRC16Util against a known check value and its hex split, and MusicUtil's four sound
 * slots. A ShadowMediaPlayer create listener collects each player in the order it is made.
 * state(i) then reads the i-th player's state, so each step's effect on the slots shows as END,
 * STARTED or STARTED+loop.
 */
package com.ralvanix.shuipin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralvanix.shuipin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** J7: the checksum and the four sound slots. */
@RunWith(RobolectricTestRunner.class)
public class SmallToolsTest {

    @Test
    public void crc16() {
        int crc = CRC16Util.calcCrc16("123456789".getBytes());
        // 0x29B1 is the standard CRC-16/CCITT-FALSE check value for "123456789".
        assertEquals(0x29B1, crc);
        assertArrayEquals(new String[]{"29", "b1"}, CRC16Util.getCrc(crc));
        // getCrc gives two lowercase hex bytes with zero padding, so 0x0A becomes "00" and "0a".
        assertArrayEquals(new String[]{"00", "0a"}, CRC16Util.getCrc(0x0A));
    }

    /**
     * Filled by the create listener, so index i is the i-th player MusicUtil created in this test.
     */
    private final List<MediaPlayer> made = new ArrayList<>();

    /** The state of the i-th player made, with "+loop" when it is started and looping. */
    private String state(int i) {
        State state = shadowOf(made.get(i)).getState();
        return state + (state == State.STARTED && made.get(i).isLooping() ? "+loop" : "");
    }

    @Test
    public void soundSlotsPlayAndStop() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Registers the buzzer resource URI with 150 ms duration and no preparation delay, so it
        // can be prepared and started at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.buzzer),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        MusicUtil music = MusicUtil.get();

        music.playBi(ctx).playBi(ctx); // restarts
        // The second playBi ends the first player and starts a new one.
        assertEquals(Arrays.asList("END", "STARTED"), Arrays.asList(state(0), state(1)));
        // Calling stopBg a second time, with nothing playing, does not throw.
        music.stopBg().stopBg();
        assertEquals("END", state(1));

        music.play(ctx, R.raw.buzzer);
        music.play(ctx, R.raw.buzzer); // replaces
        assertEquals(Arrays.asList("END", "STARTED+loop"), Arrays.asList(state(2), state(3)));
        music.stop();
        assertEquals("END", state(3));

        music.play2(ctx, R.raw.buzzer);
        music.play2(ctx, R.raw.buzzer); // ignored while playing
        // Players 0 to 4 exist, so the second play2 made no player.
        assertEquals(5, made.size());
        assertEquals("STARTED+loop", state(4));
        music.stop2();
        music.play2(ctx, R.raw.buzzer);
        // stop2 ended player 4, so the next play2 makes player 5 and loops it.
        assertEquals(Arrays.asList("END", "STARTED+loop"), Arrays.asList(state(4), state(5)));
        music.stop2();

        music.play3(ctx, R.raw.buzzer);
        music.play3(ctx, R.raw.buzzer); // cuts off the first
        // Player 5 ended through stop2; play3 does not loop, and a second call ends player 6.
        assertEquals(Arrays.asList("END", "END", "STARTED"), Arrays.asList(state(5), state(6), state(7)));
    }
}
