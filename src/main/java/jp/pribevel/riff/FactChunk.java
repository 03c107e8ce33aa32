/*
 * Keeps the single dword of a fact chunk's body and writes it back unchanged.
 */
package jp.pribevel.riff;

import java.io.IOException;

public class FactChunk extends Chunk {
	private int fileSize;
	
	public FactChunk(int length) {
		super(CHUNK_FACT, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		fileSize = r.readDword();
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(fileSize);
	}
}
