/*
 * Writes RIFF primitives to an OutputStream, mirroring ChunkReader: ids in reading order, and
 * words and dwords little-endian through one reused four-byte buffer.
 */
package jp.pribevel.riff;

import java.io.IOException;
import java.io.OutputStream;

public class ChunkWriter {
	private OutputStream out;
	private byte[] buffer = new byte[4];
	
	public ChunkWriter(OutputStream out) {
		this.out = out;
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
	}
	
	public void writeId(int id) throws IOException {
		out.write(Chunk.intToFourcc(id, buffer), 0, 4);
	}
	
	/**
	 * Only the low eight bits of v reach the stream.
	 */
	public void writeByte(int v) throws IOException {
		out.write(v);
	}

	public void writeWord(int v) throws IOException {
		out.write(Chunk.intToWord(v, buffer), 0, 2);
	}

	public void writeDword(int v) throws IOException {
		out.write(Chunk.intToDword(v, buffer), 0, 4);
	}
}
