/*
 * Checks the two rules that sends and scans rest on. Masking with AdvertiseBuilder's 0x25
 * keystream is its own inverse, and an encrypted frame unmasks to a known layout. DataParser, in
 * turn, accepts only records that match the wanted device and rejects all others. record and
 * listen build the inputs that BlueDataManagerTest also feeds to the scanner.
 */
package com.telvotor.bluetooth.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvanix.shuipin.blue.BlueSend;
import com.telvotor.bluedata.BlueListenData;
import com.telvotor.bluetooth.bean.BlueConstants;
import com.telvotor.bluetooth.util.DataUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the sends and scans rest on: AdvertiseBuilder's scrambling and DataParser's checks. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** A 31-byte device record as DataParser reads it: header and payload 4, 5, 6 offset by key k. */
    public static byte[] record(int id, int type, int k) {
        byte[] m = BlueConstants.defaultMac;
        byte[] r = new byte[31];
        // Four fixed header bytes come first, then three MAC bytes, id, type and payload, each
        // plus k. For example, with id 7 and k 0x11, byte 7 is 0x18.
        int[] v = {0x14, 0xff, 0xf0, 0xff, m[0] + k, m[2] + k, m[4] + k, id + k, type + k, 4 + k, 5 + k, 6 + k};
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        // The key is stored at byte 20 so that the parser can subtract it back out.
        r[20] = (byte) k;
        return r;
    }

    public static BlueListenData listen(int id, int type, int count) {
        return new BlueListenData.Builder().setId((byte) id).setDeviceType((byte) type).setCount(count).build();
    }

    @Test
    public void scramblingIsUndoneByTheSameKeystream() {
        DataUtil.init();
        AdvertiseBuilder b = AdvertiseBuilder.create();
        byte[] plain = new byte[21];
        for (int i = 0; i < 21; i++) plain[i] = (byte) (i * 7 + 1);
        byte[] m = plain.clone();
        b.buildMasked(0x25, m);
        assertFalse(Arrays.equals(plain, m));
        // Applying the same keystream a second time restores the plain bytes.
        b.buildMasked(0x25, m);
        assertArrayEquals(plain, m);

        // The encrypted frame's outer scrambling is the 0x25 keystream too; the masked build above used the same buffer.
        byte[] e = b.buildEncrypted((byte) 9, new byte[]{1, 2, 3, 4, 5, 6, 7}).getManufacturerSpecificData().get(0xfff0).clone();
        assertEquals(21, e.length);
        b.buildMasked(0x25, e);
        // Once the outer scrambling is removed, byte 20 holds the frame's key r, which the next
        // assert requires to be non-negative and outside 0x25..0x27.
        byte r = e[20], mac[] = BlueConstants.defaultMac;
        assertTrue(r >= 0 && (r < 0x25 || r > 0x27));
        assertEquals((byte) 0xcf, e[7]);
        assertEquals((byte) 0x0c, e[8]);
        assertEquals((byte) (mac[0] + r), e[9]);
        assertEquals((byte) (2 + r), e[13]);
        assertEquals((byte) (7 + r), e[18]);
        // Byte 19 is the byte-wrapped sum of these values plus r.
        assertEquals((byte) (mac[0] + mac[2] + mac[4] + 1 + 2 + 9 + 4 + 5 + 6 + 7 + r), e[19]);
    }

    @Test
    public void parserAcceptsOnlyRecordsOfItsDevice() {
        BlueListenData want = listen(7, 3, 3);
        String good = BlueSend.bytesToHexString(record(7, 3, 0x11));
        // A matching record yields its payload, with the key removed, as colon-joined numbers.
        assertEquals("4:5:6", DataParser.parse(want, good));
        // Each rejection returns "400": wrong id, one MAC byte changed, a changed first header
        // byte, the record cut to 20 bytes, a count of 23 and null input.
        assertEquals("400", DataParser.parse(listen(8, 3, 3), good));
        byte[] otherMac = record(7, 3, 0x11);
        otherMac[4]++;
        assertEquals("400", DataParser.parse(want, BlueSend.bytesToHexString(otherMac)));
        assertEquals("400", DataParser.parse(want, "15" + good.substring(2)));
        assertEquals("400", DataParser.parse(want, good.substring(0, 40)));
        assertEquals("400", DataParser.parse(listen(7, 3, 23), good));
        assertEquals("400", DataParser.parse(want, null));
    }
}
