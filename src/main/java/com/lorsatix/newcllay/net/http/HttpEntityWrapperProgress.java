/*
 * Wraps an HTTP entity so that writing its body reports upload progress as a percentage. writeTo
 * puts a ProgressFilterOutputStream between the wrapped entity and the destination stream. That
 * stream counts every byte written and calls the callback when the whole content length has gone
 * out, or when at least PROGRESS_BUFFER bytes have passed since the last report. The percentage is
 * bytes written divided by getContentLength(), times 100.
 */
package com.lorsatix.newcllay.net.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class HttpEntityWrapperProgress extends HttpEntityWrapper {
    public interface OnProgressCallback {
        void progress(float percent);
    }
    
    /**
     * Minimum number of bytes between two progress reports: 1024 * 30 = 30720.
     */
    private static final long PROGRESS_BUFFER = 1024 * 30L;
    
    private final OnProgressCallback mOnProgressCallback; 

    public HttpEntityWrapperProgress(HttpEntity wrapped, OnProgressCallback progressCallback) {
        super(wrapped);
        mOnProgressCallback = progressCallback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        OutputStream progressOut;
        // An existing progress stream is reused so bytes are counted by one layer only; in that
        // case the outer stream's callback and total apply, not this entity's.
        if (out instanceof ProgressFilterOutputStream) {
            progressOut = out;
        } else {
            // The content length comes from the wrapped entity and is both the end marker for the
            // last report and the divisor of the percentage.
            progressOut = new ProgressFilterOutputStream(out, mOnProgressCallback, getContentLength());
        }
        
        wrappedEntity.writeTo(progressOut);
    }

    static class ProgressFilterOutputStream extends FilterOutputStream {
        
        private final OnProgressCallback mProgressCallback;
        private long mTransferred;
        private long mProgressed;
        
        private long mTotalBytes;

        ProgressFilterOutputStream(OutputStream out, OnProgressCallback callback, long contentLength) {
            super(out);
            mProgressCallback = callback;
            mTransferred = 0;
            mTotalBytes = contentLength;
        }
        
        private boolean isOnCallbackProgress() {
            boolean onCallbackProgress = false;
            
            // Example with 100000 total bytes written in 8192-byte chunks: reports fire at 32768,
            // 65536 and 98304 (each ≥30720 past the mark), then at 100000 because it equals the
            // total.
            if (mTransferred == mTotalBytes || (mTransferred - mProgressed) >= PROGRESS_BUFFER) {
                // Moving the mark starts the next 30720-byte window from the current count.
                mProgressed = mTransferred;
                onCallbackProgress = true;
            }
            
            return onCallbackProgress;
        }
        
        /**
         * Overriding the array write sends the whole block in one call instead of
         * FilterOutputStream's byte-by-byte default, and counts it once.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            // The count grows only after the underlying write returns, so a write that throws is
            // not counted or reported.
            mTransferred += length;
            
            if (isOnCallbackProgress()) {
                mProgressCallback.progress(getCurrentProgress());
            }
        }

        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            mTransferred++;
            
            if (isOnCallbackProgress()) {
                mProgressCallback.progress(getCurrentProgress());
            }
        }

        private float getCurrentProgress() {
            // Example: 15360 of 30720 bytes gives 0.5 * 100 = 50.0.
            return ((float) mTransferred / mTotalBytes) * 100;
        }
    }
}
