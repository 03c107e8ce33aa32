/*
 * Keeps a chunk's raw bytes in an array sized from the declared length, with single-byte and block
 * access for callers.
 */
package jp.pribevel.riff;

import java.io.IOException;

public class DataChunk extends Chunk{
	private byte[] data = null;
	
	/**
	 * コンストラクタ
	 */
	public DataChunk(int length) {
		super(CHUNK_DATA, length);
		data = new byte[length];
	}
	
	/**
	 * コンストラクタ
	 */
	public DataChunk(byte[] data) {
		super(CHUNK_DATA, data.length);
		this.data = data;
	}
	
	/**
	 * An odd length is followed by one pad byte in the stream, skipped here and written as zero
	 * below, so 3 data bytes occupy 4.
	 */
	public void readContents(ChunkReader r) throws IOException {
		r.read(data);
		if (data.length % 2 == 1) {
			r.skip(1);
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.write(data);
		if (data.length % 2 == 1) {
			w.writeByte(0);
		}
	}

	/**
	 * The byte comes back sign-extended, so 0xFF reads as -1.
	 */
	public int getByte(int index) {
		return data[index];
	}
	
	public void setByte(int index, int val) {
		data[index] = (byte)val;
	}
	
	/**
	 * Copies len bytes starting at offset in the chunk into b from index 0; setData copies the
	 * other way.
	 */
	public void getData(byte b[], int offset, int len) {
		System.arraycopy(data, offset, b, 0, len);
	}
	
	public void setData(byte b[], int offset, int len) {
		System.arraycopy(b, 0, data, offset, len);
	}
}
