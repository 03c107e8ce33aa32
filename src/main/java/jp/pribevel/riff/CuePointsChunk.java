package jp.pribevel.riff;

import java.io.IOException;

public class CuePointsChunk extends Chunk{
	private int name;
	private int position;
	private int fccChunk;
	private int chunkStart;
	private int blockStart;
	private int sampleOffset;
	
	public CuePointsChunk(int length) {
		super(CHUNK_CUE_POINTS, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		name = r.readDword();
		position = r.readDword();
		fccChunk = r.readDword();
		chunkStart = r.readDword();
		blockStart = r.readDword();
		sampleOffset = r.readDword();
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(name);
		w.writeDword(position);
		w.writeDword(fccChunk);
		w.writeDword(chunkStart);
		w.writeDword(blockStart);
		w.writeDword(sampleOffset);
	}
}
