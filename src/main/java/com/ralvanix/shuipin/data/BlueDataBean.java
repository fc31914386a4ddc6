/*
 * Serializable holder for a MAC-format string, four ids bytes, power (−1 at first) and isFirst.
 */
package com.ralvanix.shuipin.data;

import java.io.Serializable;

public class BlueDataBean implements Serializable {
    public String UUidMac = "00:00:00:00:00:00";
    public byte[] ids = new byte[4];
    public int power = -1;
    public boolean isFirst = false;
}
