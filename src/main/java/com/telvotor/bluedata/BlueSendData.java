/*
 * Immutable send request built through its Builder, holding a payload array, a post byte and a
 * broadcast duration. A 0 in either numeric field means unset, and the getters substitute a
 * default.
 */
package com.telvotor.bluedata;

public class BlueSendData {
    private byte data[], post;
    private int broadcastDuration;

    private BlueSendData(Builder build) {
        this.data = build.data;
        this.post = build.post;
        this.broadcastDuration = build.broadcastDuration;
    }

    public byte[] getData() {
        return data;
    }

    public byte getPost() {
        // Because 0 is the unset marker, setPost(0) and never calling setPost both read back as
        // 0x25.
        return post == 0 ? 0x25 : post;
    }

    public int getBroadcastDuration() {
        // The same rule applies here: 0 reads back as 360, and any other value, negative included,
        // passes through.
        return broadcastDuration == 0 ? 360 : broadcastDuration;
    }

    public static class Builder {
        private byte data[], post;
        private int broadcastDuration;

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setPost(byte post) {
            this.post = post;
            return this;
        }

        public Builder setBroadcastDuration(int broadcastDuration) {
            this.broadcastDuration = broadcastDuration;
            return this;
        }

        public BlueSendData build() {
            return new BlueSendData(this);
        }
    }
}
