/*
 * Reads a LIST body. For wavl and adtl types it parses nested chunks through Chunk.readChunk until
 * the declared length is used up. For any other type it keeps the bytes after the type unchanged.
 * Writing emits the type, then the raw bytes or the sub-chunks, whichever was filled.
 */
package jp.pribevel.riff;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class ListChunk extends Chunk {
	private LinkedList subChunks;
	private byte[] contents;	// 知らない形式の中身(そのまま書き戻す)

	public ListChunk(int length) {
		super(CHUNK_LIST, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		int type = r.readId();
		setType(type);
		if (type == TYPE_DATA_LIST || type == TYPE_ASSOCIATED_DATA_LIST) {
			Chunk sub;
			int position = 0;
			// The length includes the 4-byte type, so position is compared with length - 4; each
			// sub-chunk adds its length, 8 header bytes and a pad byte when odd, for example 9 + 8
			// + 1 = 18.
			while(position < getLength() - 4) {
				sub = Chunk.readChunk(r);
				// A null sub means end of stream, which ends the loop before the length is used
				// up.
				if (sub == null) break;
				if (subChunks == null) {
					subChunks = new LinkedList();
				}
				subChunks.add(sub);
				// 長さが奇数のチャンクの後ろのパディングも数える
				position += (sub.getLength() + 8 + (sub.getLength() & 1));
			}
		} else {
			byte b[] = new byte[4];
			System.out.println(
				"Unknown Riff Type: " + new String(intToFourcc(type, b))
			);
			contents = new byte[getLength() - 4];
			r.read(contents);
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeId(getType());
		if (contents != null) {
			w.write(contents);
		}
		if (subChunks == null) {
			// サブチャンクが無い
			return;
		}
		
		for(
			Iterator i = subChunks.iterator();
			i.hasNext();
		) {
			Chunk sub = (Chunk)i.next();
			sub.writeChunk(w);
		}
	}

}
