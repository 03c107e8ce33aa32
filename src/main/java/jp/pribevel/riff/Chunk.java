/*
 * Models one RIFF chunk as an id, a declared body length and, for RIFF and LIST containers, a form
 * type, and supplies the byte-order helpers the reader and writer use. readChunk reads an id,
 * picks a subclass, then lets that subclass's readContents consume the body. writeChunk writes the
 * id and length, then leaves the body to writeContents. Ids are packed big-endian so the first
 * character lands in the top byte, while word and dword values are little-endian.
 */
package jp.pribevel.riff;

import java.io.IOException;

public abstract class Chunk {
	private int id;
	/**
	 * Body size in bytes, not counting the 8-byte id and length header or any pad byte; containers
	 * grow it through setLength.
	 */
	private int length;
	private int type;		// LIST（adtl，wavl，）或者RIFF（WAVE）的实际类型FOURCC
							// 其他Chunk下该字段为TYPE_NOTHING
	
	public Chunk(int id, int length, int type)
	{
		this.id = id;
		this.length = length;
		this.type = type;
	}
	
	public Chunk(int id, int length)
	{
		this(id, length, TYPE_NOTHING);
	}

	public int getId()
	{
		return this.id;
	}
	
	public int getLength()
	{
		return this.length;
	}
	
	public void setLength(int length)
	{
		this.length = length;
	}
	
	public int getType()
	{
		// Listは、Listの実際の型が返される
		// 関係ない場合TYPE_NOTHINGが返される
		return this.type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Returns null only when readId signals end of stream. Only RIFF, fmt and data ids get an
	 * object here; any other id is read past (its length, plus one pad byte when odd) before
	 * recursing to the next chunk.
	 */
	public static Chunk readChunk(ChunkReader r)
		throws RiffFormatException, IOException
	{
		int id;
		int len;

		id = r.readId();
		if (id == -1)
		{
			// EOF
			return null;
		}

		Chunk chunk;
		
		if (id == CHUNK_RIFF)
		{
			chunk = new RiffChunk(r.readDword());
		}
		else if (id == CHUNK_FORMAT)
		{
			chunk = new FormatChunk(r.readDword());
		}
		else if (id == CHUNK_DATA)
		{
			len = r.readDword();
			// The dword is signed, so sizes of 0x80000000 and up arrive negative and are refused
			// here before new byte[len] is tried.
			if (len < 0)
			{
				throw new RiffFormatException("invalid data chunk length: " + len);
			}
			chunk = new DataChunk(len);
		}
		else
		{
			System.out.println(
				"Unknown Chunk: " + new String(intToFourcc(id, new byte[4]))
			);
			len = r.readDword();
			// 長さが奇数のチャンクの後ろにはパディングの1バイトがある
			r.skip(len + (len & 1));
			// 知らないチャンクは読み飛ばして次のチャンクを返す(nullはEOFのみ)
			return readChunk(r);
		}
		
		// The subclass reads its body from the current position, right after the length dword.
		chunk.readContents(r);
		
		return chunk;
	}
	
	/**
	 * The stored length is written as it stands, so callers must keep it in step with what
	 * writeContents emits.
	 */
	public void writeChunk(ChunkWriter w) throws IOException
	{
		w.writeId(id);
		w.writeDword(length);
		writeContents(w);
	}
	public abstract void readContents(ChunkReader r)
		throws RiffFormatException, IOException;
	
	public abstract void writeContents(ChunkWriter w) throws IOException;
	
	/**
	 * Each constant packs four ASCII characters big-endian; for example 'd','a','t','a' gives
	 * 0x64617461.
	 */
	public static final int CHUNK_RIFF =	fourccToInt('R','I','F','F');
	public static final int CHUNK_CUE_POINTS =	fourccToInt('c','u','e',' ');
	public static final int CHUNK_DATA =	fourccToInt('d','a','t','a');
	public static final int CHUNK_EMBEDDED_FILE =	fourccToInt('f','i','l','e');
	public static final int CHUNK_FACT =	fourccToInt('f','a','c','t');
	public static final int CHUNK_FORMAT =	fourccToInt('f','m','t',' ');
	public static final int CHUNK_LABEL =	fourccToInt('l','a','b','l');
	public static final int CHUNK_LIST =	fourccToInt('L','I','S','T');
	public static final int CHUNK_NOTE =	fourccToInt('n','o','t','e');
	public static final int CHUNK_PLAY_LIST =	fourccToInt('p','l','s','t');
	public static final int CHUNK_SILENCE =	fourccToInt('s','l','n','t');
	public static final int CHUNK_TEXT_INFORMATION =	fourccToInt('l','t','x','t');

	public static final int TYPE_NOTHING =	fourccToInt('\0','\0','\0','\0');
	public static final int TYPE_WAVE =	fourccToInt('W','A','V','E');
	public static final int TYPE_DATA_LIST =	fourccToInt('w','a','v','l');
	public static final int TYPE_ASSOCIATED_DATA_LIST =	fourccToInt('a','d','t','l');
	
	/**
	 * Little-endian: {0x34, 0x12} yields 0x1234; masking with 0xff stops bytes over 0x7f from
	 * sign-extending.
	 */
	public static int wordToInt(byte b[]) {
		return (
			((b[0] & 0xff)) +
			((b[1] & 0xff) << 8)
		);
	}
	
	/**
	 * Stores only the low 16 bits in b[0] and b[1] and returns the same array, so it can be passed
	 * straight to a write.
	 */
	public static byte[] intToWord(int i, byte b[]) {
		b[0] = (byte)(i & 0xff);
		b[1] = (byte)((i & 0xff00) >> 8);
		return b;
	}

	/**
	 * {0x10, 0, 0, 0} gives 16; a top byte of 0x80 or more lands in the sign bit and yields a
	 * negative int.
	 */
	public static int dwordToInt(byte b[]) {
		return (
			((b[0] & 0xff)) +
			((b[1] & 0xff) << 8) +
			((b[2] & 0xff) << 16) +
			((b[3] & 0xff) << 24)
		);
	}
	
	public static byte[] intToDword(int i, byte b[]) {
		b[0] = (byte)(i & 0xff);
		b[1] = (byte)((i & 0xff00) >> 8);
		b[2] = (byte)((i & 0xff0000) >> 16);
		b[3] = (byte)((i & 0xff000000) >> 24);
		return b;
	}

	/**
	 * Inverse of intToFourcc; the char overload below truncates each char to its low byte first.
	 */
	public static int fourccToInt(byte a, byte b, byte c, byte d) {
		return (
			((a & 0xff) << 24) +
			((b & 0xff) << 16) +
			((c & 0xff) << 8) +
			(d & 0xff)
		);
	}
	
	public static int fourccToInt(char a, char b, char c, char d) {
		return fourccToInt((byte)a, (byte)b, (byte)c, (byte)d);
	}
	
	/**
	 * Puts the id back in reading order, so the 'R' of CHUNK_RIFF goes to b[0].
	 */
	public static byte[] intToFourcc(int i, byte b[]) {
		b[0] = (byte)((i & 0xff000000) >> 24);
		b[1] = (byte)((i & 0xff0000) >> 16);
		b[2] = (byte)((i & 0xff00) >> 8);
		b[3] = (byte)(i & 0xff);
		return b;
	}
}
