/*
 * Tests BlueSend's static frame helpers on their own: bitStringToByte parsing, param2bytes packing
 * five flags into one byte, and jiaMi encoding with jieMi as its inverse.
 */
package com.ralvanix.shuipin.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BlueSend's frame rules: the button byte and its key. */
@RunWith(RobolectricTestRunner.class)
public class BlueSendTest {

    @Test
    public void bitStringToByteRejectsBadTextAndReadsTheSignBit() {
        // null, a 7-character string and a string with a '2' in it each throw.
        for (String bad : new String[] {null, "0001010", "00012000"}) {
            try {
                BlueSend.bitStringToByte(bad);
                fail(bad);
            } catch (RuntimeException expected) {
            }
        }
        assertEquals(21, BlueSend.bitStringToByte("00010101"));
        // The top bit is read as the sign bit, so "10000001" is −128 + 1 = −127.
        assertEquals(-127, BlueSend.bitStringToByte("10000001"));
        assertEquals(0, BlueSend.bitStringToByte("x0000001"));
    }

    @Test
    public void param2bytesPacksTheFiveFlagsAndRefusesOtherValues() {
        // The first flag is the highest bit: flags 1,0,1,0,1 give 16 + 4 + 1 = 21.
        assertEquals(21, BlueSend.param2bytes((byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 1));
        try {
            BlueSend.param2bytes((byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void jieMiUndoesJiaMiForEveryButtonByteAndKey() {
        // Covers every 5-bit button value with keys 0 to 254: each encoded value fits an unsigned
        // byte, and jieMi gets the original back.
        for (int s = 0; s < 32; s++) {
            for (int key = 0; key < 255; key++) {
                int sent = BlueSend.jiaMi(s, key);
                assertEquals(sent, sent & 0xFF);
                assertEquals(s, BlueSend.jieMi(sent, key));
            }
        }
        // One fixed result pins the encoding itself, not only the round trip.
        assertEquals(138, BlueSend.jiaMi(21, 100));
    }
}
