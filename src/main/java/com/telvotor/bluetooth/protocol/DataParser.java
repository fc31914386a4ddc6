/*
 * Decodes a received manufacturer-data hex string into colon-joined signed byte values. It returns
 * "400" when the input is too short, has a different prefix or fails the header check. Every byte
 * after the prefix is offset by the key byte at hex characters 40..41, and the header must match
 * the device type, id and MAC bytes.
 */
package com.telvotor.bluetooth.protocol;

import com.telvotor.bluedata.BlueListenData;
import com.telvotor.bluetooth.bean.BlueConstants;
import com.telvotor.bluetooth.util.BlueListenDataUtil;

public class DataParser {

    public static String parse(BlueListenData data, String manufacturerData) {
        // The long cast keeps 18 + 2 × count from overflowing int.
        if (manufacturerData == null || manufacturerData.length() < 42
                || manufacturerData.length() < 18 + (long) data.getCount() * 2) {
            return "400";
        }
        // The prefix is compared as lowercase text, so uppercase hex fails here.
        if (manufacturerData.substring(0, 8).equals("14fff0ff")) {
            String str = manufacturerData.substring(8, 18);
            final byte secretKey = (byte) Integer.parseInt(manufacturerData.substring(40, 42), 0x10);
            // every header byte is offset by the key byte and must match the expected device and MAC
            if ((byte) ((byte) Integer.parseInt(str.substring(8, 10), 0x10) - secretKey) == BlueListenDataUtil.getDeviceType(data)
                    && (byte) ((byte) Integer.parseInt(str.substring(6, 8), 0x10) - secretKey) == BlueListenDataUtil.getId(data)
                    && (byte) ((byte) Integer.parseInt(str.substring(4, 6), 0x10) - secretKey) == BlueConstants.defaultMac[4]
                    && (byte) ((byte) Integer.parseInt(str.substring(2, 4), 0x10) - secretKey) == BlueConstants.defaultMac[2]
                    && (byte) ((byte) Integer.parseInt(str.substring(0, 2), 0x10) - secretKey) == BlueConstants.defaultMac[0]) {
                byte d[] = new byte[data.getCount()];
                for (int i = 0; i < d.length; i++) {
                    // Payload byte i sits at characters 18 + 2i; with key 0x03, the bytes 0x05 and
                    // 0x0A decode to "2:7".
                    d[i] = (byte) Integer.parseInt(manufacturerData.substring((i * 2 + 18), (i * 2 + 20)), 0x10);
                    d[i] = (byte) (d[i] - secretKey);
                }
                String result = "" + d[0];
                for (int i = 1; i < d.length; i++) {
                    result += ":" + d[i];
                }
                return result;
            }
        }
        return "400";
    }
}
