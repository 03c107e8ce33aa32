/*
 * Reads a dword name followed by a zero-terminated byte string, storing each byte as a char, and
 * writes both back with the terminator.
 */
package jp.pribevel.riff;

import java.io.IOException;

public class LabelChunk extends Chunk {
	private int name;
	private StringBuffer data;
	
	public LabelChunk(int length) {
		super(CHUNK_LABEL, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		name = r.readDword();
		data = new StringBuffer();
		int b = r.readByte();
		while (b != 0) {
			// End of stream before the zero byte throws; each stored char is between 1 and 255, so
			// the byte cast on write restores it.
			if (b == -1) {
				throw new RiffFormatException("too short label chunk");
			}
			data.append((char)b);
			b = r.readByte();
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(name);
		for (int i = 0; i < data.length(); i++) {
			w.writeByte((byte)data.charAt(i));
		}
		w.writeByte(0);
	}
}
