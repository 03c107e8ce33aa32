/*
 * Wraps an InputStream and reads RIFF primitives: four-byte ids, little-endian words and dwords,
 * single bytes and raw blocks, which each chunk type calls in its own field order.
 */
package jp.pribevel.riff;

import java.io.IOException;
import java.io.InputStream;

public class ChunkReader {
	private InputStream in;
	private byte[] buffer = new byte[4];

	public ChunkReader(InputStream in) {
		this.in = in;
	}
	
	/**
	 * Returns the count read, which falls below b.length only when the stream ends first.
	 */
	public int read(byte[] b) throws IOException {
		// 1回のreadで足りなければ、bが埋まるかEOFになるまで読み続ける
		return in.readNBytes(b, 0, b.length);
	}
	
	/**
	 * Returns -1 when the first byte read is -1, which readChunk treats as a clean end; a stream
	 * that ends later inside the id throws instead.
	 */
	public int readId()
		throws RiffFormatException, IOException
	{
		byte a, b, c, d;
		a = (byte) in.read();
		b = (byte) in.read();
		c = (byte) in.read();
		d = (byte) in.read();
		if (a == -1) {
			return -1;
		}
		if (d == -1){
			throw new RiffFormatException("too short chunk id");
		}
		return Chunk.fourccToInt(a, b, c, d);
	}
		
	public int readByte() throws IOException {
		return in.read();
	}

	/**
	 * The shared buffer holds the bytes only until they are decoded; a read that returns fewer
	 * than the bytes asked for throws instead of giving a partial value.
	 */
	public int readWord() throws RiffFormatException, IOException {
		int res = in.read(buffer, 0, 2);
		if (res != 2) {
			throw new RiffFormatException("too short word");
		}
		return Chunk.wordToInt(buffer);
	}
	
	public int readDword() throws RiffFormatException, IOException {
		int res = in.read(buffer, 0, 4);
			if (res != 4) {
				throw new RiffFormatException("too short dword");
		}
		return Chunk.dwordToInt(buffer);
	}
	
	public void skip(int n) throws IOException {
		in.skip(n);
	}
}
