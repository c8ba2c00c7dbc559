package com.evvevik.accountopen.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A wrapper class to implement progress callback for an upload.
 */
public class ProgressHttpEntity extends HttpEntityWrapper {
	
	/**
	 * Interface for obtaining progress notifications from upload task.
	 */
	public interface ProgressListener {
		/**
		 * Implement this abstract method to receive progress notifications.
		 * @param percent Percentage of upload complete.
		 */
		public void onProgress(int percent);
	}
	
	/**
	 * Standard wrapper for HttpEntity.
	 * @param wrapped The HttpEntity
	 * @param listener The ProgressListener provides callback to track progress.
	 */
	public ProgressHttpEntity(final HttpEntity wrapped, final ProgressListener listener) {
		super(wrapped);
		this.listener = listener;
	}
	
	/**
	 * Standard writeTo, but wrapped stream.
	 */
	@Override
    public void writeTo(OutputStream out) throws IOException {
		// Wrapping is skipped when out already reports progress, so each written byte is counted
		// only once.
		this.wrappedEntity.writeTo((out instanceof ProgressOutputStream) ? out :
			new ProgressOutputStream(out, listener, getContentLength()));
    }
	
	/**
	 * Callback mechanism for keeping track of upload progress.
	 */
	private final ProgressListener listener;
	
	/**
	 * An output stream that reports the written share of the total length.
	 */
	static class ProgressOutputStream extends FilterOutputStream {
		
		/**
		 * Creates a ProgressOutputStream.
		 * @param out The underlying OutputStream
		 * @param listener The ProgressListener provides callback to track progress.
		 * @param total The total number of bytes in the overall stream.
		 */
		ProgressOutputStream(final OutputStream out, final ProgressListener listener, final long total) {
			// total should be the entity's content length; percentages are measured against it.
			super(out);
			this.listener = listener;
			countWritten = 0;
			totalLength = total;
		}
		
		/**
		 * Custom implementation to compute progress and callback listener.
		 */
		@Override
        public void write(final int oneByte) throws IOException {
			// FilterOutputStream's own array write calls this method once per byte, so this
			// callback can run for every byte.
			out.write(oneByte);
			countWritten++;
			listener.onProgress(getUploadProgress());
        }
		
		/**
		 * Custom implementation to compute progress and callback listener.
		 */
		@Override
        public void write(final byte[] buffer, final int offset, final int length) throws IOException {
			// This override sends the whole chunk on in one call and counts it once. Without it,
			// the inherited version would route through write(int) and report once per byte.
			out.write(buffer, offset, length);
			countWritten += length;
			// The listener is called after every write, so it can receive the same percentage many
			// times in a row.
			listener.onProgress(getUploadProgress());
        }
		
		/**
		 * Gets the current upload progress as a percentage to pass to ProgressListener.
		 * @return The current upload progress as a percentage.
		 */
		private int getUploadProgress() {
			// This uses long arithmetic throughout; for example, 512 of 2048 bytes gives 25.
			return (int) (100L * countWritten / totalLength);
		}
		
		/**
		 * Total number of bytes in the overall stream.
		 */
		private long totalLength;
		
		/**
		 * The number of bytes written so far.
		 */
		private long countWritten;
		
		/**
		 * Callback mechanism for keeping track of upload progress.
		 */
		private final ProgressListener listener;
	}
}
