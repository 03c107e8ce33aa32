/*
 * Reads and writes a top-level RIFF chunk. For the WAVE type it parses sub-chunks in order and
 * remembers the format and data chunks it meets, so getSampleCount can combine them. Other types
 * keep their body as raw bytes. setChunk builds a chunk from scratch, growing the stored length as
 * each sub-chunk is added, and writeContents emits the sub-chunks in insertion order.
 */
package jp.pribevel.riff;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class RiffChunk extends Chunk {
	private LinkedList subChunks;
	/**
	 * The last format chunk seen by readContents or setChunk, null until one arrives; dataCache
	 * below works the same way for data.
	 */
	private FormatChunk formatCache;
	private DataChunk dataCache;
	private byte[] contents;	// WAVE以外の形式の中身(そのまま書き戻す)
	
	public RiffChunk(int type, int length) {
		this(length);
		setType(type);
	}
	
	public RiffChunk(int length) {
		super(CHUNK_RIFF, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		//Wave以外のRIFFをサポートする場合はあとで追加
		int type = r.readId();
		if (type == TYPE_WAVE) {
			Chunk sub;
			int position = 0;
			// The length covers the 4-byte type plus each sub-chunk with its header and pad; for
			// example, a length of 1036 holding a 16-byte fmt and 1000 bytes of data reaches 24,
			// then 1032, and stops.
			while(position < getLength() - 4) {
				sub = Chunk.readChunk(r);
				if (sub == null) break;
				if (subChunks == null) {
					subChunks = new LinkedList();
				}
				subChunks.add(sub);
				if (sub.getId() == Chunk.CHUNK_FORMAT) {
					formatCache = (FormatChunk)sub;
				} else if (sub.getId() == Chunk.CHUNK_DATA) {
					dataCache = (DataChunk)sub;
				}
				
				// 長さが奇数のチャンクの後ろのパディングも数える
				position += (sub.getLength() + 8 + (sub.getLength() & 1));
			}
			setType(type);
		} else {
			byte b[] = new byte[4];
			System.out.println(
				"Unknown Riff Type: " + new String(intToFourcc(type, b))
			);
			setType(type);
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
	
	public FormatChunk getFormatChunk() {
		return formatCache;
	}
	
	public DataChunk getDataChunk() {
		return dataCache;
	}
	
	/**
	 * The first call sets the length to 4 for the type id, then each chunk adds its body plus 8
	 * header bytes: a 16-byte fmt gives 28, and 1000 data bytes after it give 1036.
	 */
	public void setChunk(Chunk c) {
		if (subChunks == null) {
			subChunks = new LinkedList();
			setLength(4);
		}
		subChunks.add(c);
		// 余裕があったら接続部のチェックをする
		if (c instanceof FormatChunk) {
			formatCache = (FormatChunk)c;
		} else if (c instanceof DataChunk) {
			dataCache = (DataChunk)c;
		}
		setLength(getLength() + c.getLength() + 8);
	}
	
	/**
	 * Both a format and a data chunk must be set first. For example, 1000 bytes of 16-bit stereo
	 * give 1000/2 = 500 samples, then 500/2 = 250 per channel.
	 */
	public int getSampleCount() {
		FormatChunk f = getFormatChunk();
		DataChunk d = getDataChunk();
		
		int count = d.getLength() / f.getPcmBytesPerSample();
		if (f.getChannels() > 1) {
			// ステレオなど複数チャンネルの場合
			count /= f.getChannels();
		}
		return count;
	}
}
