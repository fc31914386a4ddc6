/*
 * Immutable listen request built through its Builder, holding a device type, an id and a count.
 * DataParser reads count as how many payload bytes to decode from a received hex string.
 */
package com.telvotor.bluedata;

public class BlueListenData {
    private byte deviceType, id;
    /**
     * count also raises DataParser's minimum input length to 18 + 2 × count hex characters, e.g.
     * 48 characters for count 15, which is above the fixed minimum of 42.
     */
    private int count;

    private BlueListenData(Builder build) {
        this.deviceType = build.deviceType;
        this.id = build.id;
        this.count = build.count;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public byte getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public static class Builder {
        private byte deviceType, id;
        private int count;

        public Builder setDeviceType(byte deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setId(byte id) {
            this.id = id;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public BlueListenData build() {
            return new BlueListenData(this);
        }
    }
}
