/*
 * Immutable message value assembled through its Builder, holding a device type, an id and a raw
 * byte payload. build copies the builder's fields into the instance, and unset fields stay 0 or
 * null.
 */
package com.telvotor.bluedata;

public class BlueComData {
    private byte deviceType, id;
    private byte data[];

    private BlueComData(Builder build) {
        this.deviceType = build.deviceType;
        this.id = build.id;
        // The array reference is kept as given, so changes the caller makes afterwards show
        // through getData.
        this.data = build.data;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public byte getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private byte deviceType, id;
        private byte data[];

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setDeviceType(byte deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setId(byte id) {
            this.id = id;
            return this;
        }

        public BlueComData build() {
            return new BlueComData(this);
        }
    }
}
