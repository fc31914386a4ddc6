/*
 * Immutable pair of ints, msg and value, set once in the constructor and read through getters.
 */
package com.ralvanix.shuipin.bean;

public class BusSend {

    private int msg;
    private int value;

    public BusSend(int msg, int value) {
        this.msg = msg;
        this.value = value;
    }

    public int getMsg() {
        return msg;
    }

    public int getValue() {
        return value;
    }
}
