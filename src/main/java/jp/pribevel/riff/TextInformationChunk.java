/*
 * Reads a fixed header of three dwords and four words, then the rest of the declared length as raw
 * bytes, and writes them back in the same order.
 */
package jp.pribevel.riff;

import java.io.IOException;

public class TextInformationChunk extends Chunk {
	private int name;
	private int sampleLength;
	private int purpose;
	private int country;
	private int language;
	private int dialect;
	private int codepage;
	private byte data[];

	public TextInformationChunk(int length) {
		super(CHUNK_TEXT_INFORMATION, length);
	}
	
	public void readContents(ChunkReader r) throws IOException, RiffFormatException {
		name = r.readDword();
		sampleLength = r.readDword();
		purpose = r.readDword();
		country = r.readWord();
		language = r.readWord();
		dialect = r.readWord();
		codepage = r.readWord();
		// The header takes 4+4+4+2+2+2+2 = 20 bytes, so a length of 26 leaves 6 data bytes, and
		// any length under 20 throws.
		if (getLength() < 20) {
			throw new RiffFormatException("too short text information chunk");
		}
		data = new byte[getLength() - 20];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte)r.readByte();
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeDword(name);
		w.writeDword(sampleLength);
		w.writeDword(purpose);
		w.writeWord(country);
		w.writeWord(language);
		w.writeWord(dialect);
		w.writeWord(codepage);
		for (int i = 0; i < data.length; i++) {
			w.writeByte(data[i]);
		}
	}
}
