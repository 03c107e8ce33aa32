package jp.pribevel.riff;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class ListChunk extends Chunk {
	private LinkedList subChunks;

	public ListChunk(int length) {
		super(CHUNK_LIST, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		int type = r.readDword();
		if (type == TYPE_DATA_LIST || type == TYPE_ASSOCIATED_DATA_LIST) {
			Chunk sub;
			int position = 0;
			while(position < getLength() - 4) {
				sub = Chunk.readChunk(r);
				if (subChunks == null) {
					subChunks = new LinkedList();
				}
				subChunks.add(sub);
				position += (sub.getLength() + 8);
			}
		} else {
			byte b[] = new byte[4];
			System.out.println(
				"Unknown Riff Type: " + new String(intToFourcc(type, b))
			);
			r.skip(getLength() - 4);
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(getType());
		
		for(
			Iterator i = subChunks.iterator();
			i.hasNext();
		) {
			Chunk sub = (Chunk)i.next();
			sub.writeChunk(w);
		}
	}

}
