/*
 * An OutputStream that keeps no data and only adds up how many bytes are written to it, so callers
 * can learn an encoded size with getByteCount.
 */
package codec;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
	private long byteCount = 0;
	
	long getByteCount() {
		return this.byteCount;
	}
	
	@Override
	public void write(final int b) {
		++this.byteCount;
	}
	
	@Override
	public void write(final byte[] buffer) {
		this.byteCount += buffer.length;
	}
	
	@Override
	public void write(final byte[] buffer, final int offset, final int length) {
		// The last check catches int overflow: an offset and length whose sum wraps negative would
		// otherwise pass the check against buffer.length.
		if (offset < 0 || offset > buffer.length || length < 0 || offset + length > buffer.length || offset + length < 0) {
			throw new IndexOutOfBoundsException();
		}
		this.byteCount += length;
	}
}
