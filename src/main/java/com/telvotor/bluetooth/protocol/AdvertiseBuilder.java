/*
 * Turns command bytes into BLE manufacturer-data advertisements. buildEncrypted lays out a 21-byte
 * frame of key, MAC, payload, checksum and random offset, then whitens it twice with a 7-bit LFSR;
 * buildMasked only whitens 21 caller bytes, and buildRaw sends bytes untouched. The frame sits at
 * packetBuffer[12..32]. Both buffers are static, so all instances share them and each build
 * overwrites them.
 */
package com.telvotor.bluetooth.protocol;

import android.bluetooth.le.AdvertiseData;

import com.telvotor.bluetooth.bean.BlueConstants;
import com.telvotor.bluetooth.util.DataUtil;

public class AdvertiseBuilder {
    private volatile static byte manufacturerData[] = new byte[21];


    private byte keystream[];
    private volatile static byte packetBuffer[] = new byte[]{
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    private AdvertiseBuilder() {
        this.keystream = new byte[8];
        loadMac();
    }

    public static AdvertiseBuilder create() {
        return new AdvertiseBuilder();
    }

    /**
     * Cell 0 is always 1, and cells 1..6 take seed bits 5..0, so bit 6 and above are ignored:
     * seeds 0x25 and 0x65 give the same keystream.
     */
    private void initKeystream(byte seed) {
        keystream[0] = 1;
        for (byte i = 1; i < 7; i++)
            keystream[i] = (byte) ((seed >> (6 - i)) & 1);
    }

    /**
     * Whitens each byte LSB first, one keystream bit per data bit, so len bytes consume 8 × len
     * bits and the LFSR state carries on across bytes.
     */
    private void scramble(byte data[], byte len) {
        for (byte i = 0; i < len; i++) {
            byte tmp = data[i];
            byte res = 0;
            for (byte j = 0; j < 8; j++)
                res += (byte) (((tmp >> j) & 1) ^ nextKeyByte()) << j;
            data[i] = res;
        }
    }

    /**
     * Mirrors the bit order, e.g. 0x01 becomes 0x80 and 0x0C becomes 0x30.
     */
    private byte reverseBits(byte a) {
        byte res = 0;
        for (byte i = 0; i < 8; i++) {
            res <<= 1;
            if ((a & 1) != 0) res |= 1;
            a >>= 1;
        }
        return res;
    }

    private void loadMac() {
        String mac = DataUtil.getAppDataBean().UUidMac;
        if (mac != null) {
            String macs[] = mac.split(":");
            for (int i = 0; i < macs.length; i++) {
                BlueConstants.defaultMac[i] = (byte) Integer.parseInt(macs[i], 16);
            }
        }
    }

    /**
     * data needs at least seven bytes. data[0], data[1] and data[3..6] are placed in the frame,
     * and data[2] is never read.
     */
    private void buildPayload(byte header, byte data[]) {
        fillHeader(data);
        packetBuffer[14 + 12] = header;
        packetBuffer[15 + 12] = data[3];
        packetBuffer[16 + 12] = data[4];
        packetBuffer[17 + 12] = data[5];
        packetBuffer[18 + 12] = data[6];

        //随机数
        packetBuffer[20 + 12] = (byte) (Math.random() * 250);
        packetBuffer[20 + 12] &= 0x7f;
        // The masked random byte, 0..127, later seeds the first whitening pass. These swaps keep
        // it from being 0x25, 0x26 or 0x27.
        if(packetBuffer[20 + 12] == 0x25)packetBuffer[20 + 12] = 0x1b;
        else if(packetBuffer[20 + 12] == 0x26)packetBuffer[20 + 12] = 0x30;
        else if(packetBuffer[20 + 12] == 0x27)packetBuffer[20 + 12] = 0x3b;

        //校验和
        packetBuffer[19 + 12] = 0;
        // The checksum at frame byte 19 sums frame bytes 9..18, wrapping in byte arithmetic,
        // before the offset is applied.
        for (byte i = 9; i < 19; i++)
            packetBuffer[19 + 12] += packetBuffer[i + 12];

        // Frame bytes 9..19 each get the random offset added, wrapping modulo 256, e.g. 0xF0 +
        // 0x20 becomes 0x10.
        packetBuffer[9 + 12] += packetBuffer[20 + 12];
        packetBuffer[10 + 12] += packetBuffer[20 + 12];
        packetBuffer[11 + 12] += packetBuffer[20 + 12];
        packetBuffer[12 + 12] += packetBuffer[20 + 12];
        packetBuffer[13 + 12] += packetBuffer[20 + 12];
        packetBuffer[14 + 12] += packetBuffer[20 + 12];
        packetBuffer[15 + 12] += packetBuffer[20 + 12];
        packetBuffer[16 + 12] += packetBuffer[20 + 12];
        packetBuffer[17 + 12] += packetBuffer[20 + 12];
        packetBuffer[18 + 12] += packetBuffer[20 + 12];
        packetBuffer[19 + 12] += packetBuffer[20 + 12];


        // Frame bytes 10, 12, 14 and 15 are gathered and whitened with the random byte as seed.
        // They are written back before the whole frame is whitened again with seed 0x25.
        manufacturerData[0] = packetBuffer[10 + 12];
        manufacturerData[1] = packetBuffer[12 + 12];
        manufacturerData[2] = packetBuffer[14 + 12];
        manufacturerData[3] = packetBuffer[15 + 12];

        initKeystream(packetBuffer[20 + 12]);
        scramble(manufacturerData, (byte) 4);

        packetBuffer[10 + 12] = manufacturerData[0];
        packetBuffer[12 + 12] = manufacturerData[1];
        packetBuffer[14 + 12] = manufacturerData[2];
        packetBuffer[15 + 12] = manufacturerData[3];

        initKeystream((byte) 0x25);
        // Processes 33 bytes, so the 12 zero prefix bytes consume the first 96 keystream bits and
        // frame byte 0 starts at bit 96.
        scramble(packetBuffer, (byte) 33);

        for (byte i = 0; i < 21; i++)
            manufacturerData[i] = packetBuffer[i + 12];

        //清空
        for (byte i = 0; i < 33; i++) {
            packetBuffer[i] = 0x00;
        }
    }


    /**
     * Frame bytes 0..6 are the bit-reversed key bytes in the order 0, 1, 2, 6, 5, 4, 3. They are
     * followed by two fixed bytes and then MAC bytes 0, 2 and 4.
     */
    private void fillHeader(byte data[]) {
        packetBuffer[0 + 12] = reverseBits(BlueConstants.key[0]);
        packetBuffer[1 + 12] = reverseBits(BlueConstants.key[1]);
        packetBuffer[2 + 12] = reverseBits(BlueConstants.key[2]);
        packetBuffer[3 + 12] = reverseBits(BlueConstants.key[6]);
        packetBuffer[4 + 12] = reverseBits(BlueConstants.key[5]);
        packetBuffer[5 + 12] = reverseBits(BlueConstants.key[4]);
        packetBuffer[6 + 12] = reverseBits(BlueConstants.key[3]);

        packetBuffer[7 + 12] = (byte) 0xcf;
        packetBuffer[8 + 12] = (byte) 0x0c;

        packetBuffer[9 + 12] = BlueConstants.defaultMac[0];
        packetBuffer[10 + 12] = BlueConstants.defaultMac[2];
        packetBuffer[11 + 12] = BlueConstants.defaultMac[4];

        packetBuffer[12 + 12] = data[0];
        packetBuffer[13 + 12] = data[1];
    }

    /**
     * Advances the LFSR one step: the feedback bit, cell 3 XOR cell 6, enters cell 4, and the old
     * cell 6 moves to cell 0, which is returned as a single bit, 0 or 1. With seed 0x25, cell 6
     * starts at 1, so the first bit returned is 1.
     */
    private byte nextKeyByte() {
        byte kstream = (byte) (keystream[3] ^ keystream[6]);
        keystream[3] = keystream[2];
        keystream[2] = keystream[1];
        keystream[1] = keystream[0];
        keystream[0] = keystream[6];
        keystream[6] = keystream[5];
        keystream[5] = keystream[4];
        keystream[4] = kstream;

        return keystream[0];
    }

    public AdvertiseData buildEncrypted(byte header, byte data[]) {
        buildPayload(header, data);
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addManufacturerData(0xfff0, manufacturerData);
        return builder.build();
    }

    /**
     * Whitens the first 21 bytes of data using structure's low six bits as the seed, and writes
     * them back into data itself, so the caller's array changes. Input shorter than 21 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public AdvertiseData buildMasked(int structure, byte data[]) {
        System.arraycopy(data, 0, packetBuffer, 0 + 12, 21);
        initKeystream((byte) structure);

        scramble(packetBuffer, (byte) 33);
        System.arraycopy(packetBuffer, 12, data, 0, 21);

        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addManufacturerData(0xf71, data);
        return builder.build();
    }

    public AdvertiseData buildRaw(byte data[]) {
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addManufacturerData(0xf71, data);
        return builder.build();
    }
}
