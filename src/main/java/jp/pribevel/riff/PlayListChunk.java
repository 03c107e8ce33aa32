/*
 * Holds a play list: a dword count followed by that many three-dword segments, read into
 * playSegments and written back in order.
 */
package jp.pribevel.riff;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class PlayListChunk extends Chunk {
	private int segments;
	class PlaySegment {
		int name;
		int length;
		int loops;
		
		public PlaySegment(int name, int length, int loops) {
			this.name = name;
			this.length = length;
			this.loops = loops;
		}
	}
	private Vector playSegments = new Vector();
	
	
	public PlayListChunk(int length) {
		super(CHUNK_PLAY_LIST, length);
	}

	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		segments = r.readDword();
		for (int i = 0; i < segments; i++) {
			// Java evaluates arguments left to right, so the three dwords fill name, length and
			// loops in stream order; each segment takes 12 bytes.
			PlaySegment ps = new PlaySegment(
				r.readDword(),
				r.readDword(),
				r.readDword()
			);
			playSegments.add(ps);
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(segments);
		for (
			Iterator i = playSegments.iterator();
			i.hasNext();
		) {
			PlaySegment ps = (PlaySegment)i.next();
			w.writeDword(ps.name);
			w.writeDword(ps.length);
			w.writeDword(ps.loops);
		}
	}
}
