package com.misalix.stickboy.newworld;

/**
 * What goes through the screen's hub: the channel says what happened, the message carries its values.
 */
public class MessageChannels {

    public static class Message {
        public int i, i2;
        public float f;
        public long l, l2;
        public String s;
        public Object object;

        /**
         * Clears every field and returns this, so one message can be reused: msg.reset().i = 3.
         */
        public Message reset() {
            i = i2 = 0;
            f = 0;
            l = l2 = 0;
            s = null;
            object = null;
            return this;
        }
    }
}
