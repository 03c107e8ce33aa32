/*
 * Keeps the one dword of a silence chunk's body and writes it back unchanged.
 */
package jp.pribevel.riff;

import java.io.IOException;

public class SilenceChunk extends Chunk {
	private int samples;
	
	public SilenceChunk(int length) {
		super(CHUNK_SILENCE, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		samples = r.readDword();
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(samples);
	}
}
