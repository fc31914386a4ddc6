/*
 * One queued packet; a startTime of 0 means sending hasn't started.
 */
package com.ralvanix.shuipin.blue;

public class DataSend {
    public byte []bytes = new byte[12];
    public int isDown = 0;
    public long startTime = 0L;

}
