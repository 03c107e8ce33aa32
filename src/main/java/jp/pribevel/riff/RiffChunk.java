package jp.pribevel.riff;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class RiffChunk extends Chunk {
	private LinkedList subChunks;
	private FormatChunk formatCache;
	private DataChunk dataCache;
	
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
				
				position += (sub.getLength() + 8);
			}
			setType(type);
		} else {
			byte b[] = new byte[4];
			System.out.println(
				"Unknown Riff Type: " + new String(intToFourcc(type, b))
			);
			r.skip(getLength() - 4);
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeId(getType());
		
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
	
	public int getSampleCount() {
		FormatChunk f = getFormatChunk();
		DataChunk d = getDataChunk();
		
		int count = d.getLength() / f.getPcmBytesPerSample();
		if (f.getChannels() == 2) {
			// ステレオの場合
			count /= 2;
		}
		return count;
	}
}
