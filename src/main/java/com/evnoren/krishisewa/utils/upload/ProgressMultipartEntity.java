/*
 * Wraps the stream given to writeTo in a counting filter, so however the multipart body gets
 * written, the listener hears the running byte total after every write. A fresh counter is made
 * for each writeTo call, so writing the entity twice reports each pass from zero.
 */
package com.evnoren.krishisewa.utils.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that tells its listener how many bytes have been written so far.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    /** Passes bytes through and reports the running total after each write. */
    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Overridden because FilterOutputStream's array write otherwise passes each byte
            // through write(int). Forwarding the whole chunk keeps writes large and reports once
            // per chunk.
            out.write(b, off, len);
            transferred += len;
            // Called on the writing thread after the bytes are handed to the underlying stream,
            // which may still buffer them.
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
