/*
 * Holds a cue table: a dword count followed by that many six-dword records, read in order into
 * cuePoints and written back in the same order.
 */
package jp.pribevel.riff;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class CuePointsChunk extends Chunk{
	/**
	 * Written back as the count, so it has to match cuePoints.size() if the vector is ever
	 * changed.
	 */
	private int points;
	class CuePoint {
		int name;
		int position;
		int fccChunk;
		int chunkStart;
		int blockStart;
		int sampleOffset;
	}
	private Vector cuePoints = new Vector();
	
	public CuePointsChunk(int length) {
		super(CHUNK_CUE_POINTS, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		// キューポイントの数の後に、その数だけキューポイントが続く
		points = r.readDword();
		// Each record takes 24 bytes, so a count of 3 consumes 72 bytes after the count dword.
		for (int i = 0; i < points; i++) {
			CuePoint cp = new CuePoint();
			cp.name = r.readDword();
			cp.position = r.readDword();
			cp.fccChunk = r.readDword();
			cp.chunkStart = r.readDword();
			cp.blockStart = r.readDword();
			cp.sampleOffset = r.readDword();
			cuePoints.add(cp);
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(points);
		for (
			Iterator i = cuePoints.iterator();
			i.hasNext();
		) {
			CuePoint cp = (CuePoint)i.next();
			w.writeDword(cp.name);
			w.writeDword(cp.position);
			w.writeDword(cp.fccChunk);
			w.writeDword(cp.chunkStart);
			w.writeDword(cp.blockStart);
			w.writeDword(cp.sampleOffset);
		}
	}
}
