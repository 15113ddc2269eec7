/*
 * Reads CR/LF-terminated lines from a BufferedReader into one fixed char buffer and returns each
 * line as an offset and length into it. Reading resumes at off among cap valid chars. refill moves
 * unread chars to the front and appends more, so a returned line is valid only until the next
 * call.
 */
package com.misalix.common;

import java.io.BufferedReader;
import java.io.IOException;

public class ReadBuffer {
    BufferedReader br;

    char[] buffer;
    int cap = 0;
    int off = 0;

    public ReadBuffer(BufferedReader br, int bufLen) throws IOException {
        this.br = br;


        buffer = new char[bufLen];
        refill();
    }


    public char[] getBuffer() {
        return buffer;
    }


    public int getOff() {
        return 0;
    }

    /**
     * When ok is true, the line is buffer[off, off+len); an Info passed in is reused.
     */
    public static class Info{
        public boolean ok;
        public int off;
        public int len;
        public char[] buffer;
    }

    public Info readLine(Info info) throws IOException {
        if(info == null){
            info = new Info();
        }
        eatLineChar();

        int start = off;
        // After eatLineChar, buffer[0] is not a line break, so the scan starts one past it.
        int end = start + 1;
        while (true){
            if (end >= cap) {
                // off is 0 here, so a refill keeps the partial line at the front of the buffer.
                final int oldCap = cap;
                if (cap < buffer.length) {
                    refill();
                }
                if (cap > oldCap) {
                    continue;
                }
                if (end == cap && cap < buffer.length) {
                    // End of stream: the last line has no terminator.
                    info.buffer = buffer;
                    info.off = start;
                    info.len = end - start;
                    info.ok = true;
                    off = end;
                    return info;
                }
                break;
            }
            if(buffer[end] != '\r' && buffer[end] != '\n'){
                ++end;
            }else{
                info.buffer = buffer;
                info.off = start;
                info.len = end - start;
                info.ok = true;

                // Only one terminator is skipped here; the next call eats any further CR or LF, so
                // blank lines are never returned.
                off = start + info.len + 1;
                return info;
            }

        }
        // Nothing left to read, or a line that does not fit in the buffer, is not returned; ok is false.
        info.ok = false;
        return info;
    }

    void eatLineChar() throws IOException{
        int skip = -1;
        // Repeats until off is 0 and the first char is not a line break, or the buffer is empty.
        while (skip != 0){
            for (skip = off; skip < cap && (buffer[skip] == '\r' || buffer[skip] == '\n'); skip++);
            if (skip > 0) {
                // 跳过换行符后把剩余内容移到缓冲区开头
                off = skip;
                refill();
            }
        }
    }

    void refill() throws IOException {
        final int left = cap - off;
        if(left > 0) {
            System.arraycopy(buffer, off, buffer, 0, left);
        }

        off = 0;
        cap = left;

        // At end of stream read returns -1, so cap stays unchanged.
        int len = br.read(buffer, left, buffer.length - left);
        if(len > 0){
            cap += len;
        }
    }


}
