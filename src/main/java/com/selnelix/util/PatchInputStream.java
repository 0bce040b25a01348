package com.selnelix.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a network stream for BitmapFactory.decodeStream. A network stream may skip fewer bytes
 * than asked, or none, before its end; skip here keeps going until n bytes are passed or the
 * stream ends.
 */
public class PatchInputStream extends FilterInputStream {

    public PatchInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long m = 0L;
        while (m < n) {
            long skipped = in.skip(n - m);
            if (skipped == 0L) {
                // skip made no progress: read one byte to tell a slow stream from its end
                if (in.read() < 0)
                    break;
                skipped = 1L;
            }
            m += skipped;
        }
        return m;
    }
}
