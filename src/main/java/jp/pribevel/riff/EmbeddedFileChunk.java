/*
 * Reads two dword fields, then the rest of the declared length as file content, one byte at a
 * time, and writes them back in the same order.
 */
package jp.pribevel.riff;

import java.io.IOException;

public class EmbeddedFileChunk extends Chunk {
	private int name;
	private int medType;
	private byte fileData[];
	
	public EmbeddedFileChunk(int length) {
		super(CHUNK_EMBEDDED_FILE, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		name = r.readDword();
		medType = r.readDword();
		// The length includes the two 4-byte fields, so a length of 20 leaves 12 content bytes.
		if (getLength() < 8) {
			throw new RiffFormatException("too short embedded file chunk");
		}
		fileData = new byte[getLength() - 8];
		for (int i = 0; i < fileData.length; i++) {
			fileData[i] = (byte)r.readByte();
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(name);
		w.writeDword(medType);
		for (int i = 0; i < fileData.length; i++) {
			w.writeByte(fileData[i]);
		}
	}
}
