/*
 * Parses and writes a WAVE format body with its common fields and, for PCM only, bits per sample.
 * Reading accepts only tag 1 and throws on any other. Bytes past the 16 it understands are skipped
 * on read and written back as zeros. The sample-size and value-range getters derive their results
 * from the bits field, and RiffChunk.getSampleCount relies on them.
 */
package jp.pribevel.riff;

import java.io.IOException;

public class FormatChunk extends Chunk {
	public static final int WAVE_FORMAT_PCM =	1;
	// IBM_FORMA_＊に該当するWAVE_FORMAT_＊は無い
	public static final int IBM_FORMAT_MULAW =	0x0101;
	public static final int IBM_FORMAT_ALAW =	0x0102;
	public static final int IBM_FORMAT_ADPCM =	0x0103;
	
	private int formatTag;
	
	private int channels;
	private int samplesPerSec;
	private int avgBytesPerSec;
	private int blockAlign;

	private int pcmBitsPerSample;

	public FormatChunk(int length) {
		super(Chunk.CHUNK_FORMAT, length);
	}
	/**
	 * Builds a 16-byte body, the size of the PCM fields alone, for writing a new file.
	 */
	public FormatChunk(
			int ftag, int ch, int sps, int abps, int ba, int bps) {
		super(Chunk.CHUNK_FORMAT, 16);
		formatTag = ftag;
		channels = ch;
		samplesPerSec = sps;
		avgBytesPerSec = abps;
		blockAlign = ba;
		pcmBitsPerSample = bps;
	}
	
	/**
	 * The common fields take 14 bytes and the PCM bits word brings that to 16, so a length of 18
	 * skips 2 extra bytes.
	 */
	public void readContents(ChunkReader r) throws RiffFormatException, IOException {
		formatTag = r.readWord();
		
		channels = r.readWord();
		samplesPerSec = r.readDword();
		avgBytesPerSec = r.readDword();
		blockAlign = r.readWord();
		
		switch (formatTag) {
			case WAVE_FORMAT_PCM:
				pcmBitsPerSample = r.readWord();
				r.skip(getLength() - 16);
				break;
			// Throws an unchecked exception rather than RiffFormatException, so callers that catch
			// only the checked one will not stop it.
			default:
				// 他のフォーマットはサポートしない
				throw new RuntimeException(
					"unsupported format: 0x" + Integer.toString(formatTag, 16)
				);
		}
	}
	
	public void writeContents(ChunkWriter w) throws IOException {
		w.writeWord(formatTag);
		
		w.writeWord(channels);
		w.writeDword(samplesPerSec);
		w.writeDword(avgBytesPerSec);
		w.writeWord(blockAlign);
		
		// The zero fill below pads from 16 bytes up to the declared length, for example two zero
		// bytes for a length of 18.
		switch (formatTag) {
			case WAVE_FORMAT_PCM:
				w.writeWord(pcmBitsPerSample);
		}
		
		// 不足部分は埋めておく。サポート外の形式なので、
		// 規約を破ることにはならないと思う
		for (int i = 0; i < getLength() - 16; i++)
			w.writeByte(0);
	}
	
	public int getFormatTag() {
		return formatTag;
	}
	public int getChannels() {
		return channels;
	}
	public int getSamplesPerSec() {
		return samplesPerSec;
	}
	public int getAvgBytesPerSec() {
		return avgBytesPerSec;
	}
	public int getBlockAlign() {
		return blockAlign;
	}
	/**
	 * When the tag is not PCM it prints a warning but still returns the stored value.
	 */
	public int getPcmBitsPerSample() {
		if (formatTag != WAVE_FORMAT_PCM) {
			System.out.println("WARNING: pcmBitsPerSample is for only WAVE_FORMAT_PCM: " + formatTag);
		}
		return pcmBitsPerSample;
	}
	/**
	 * Rounds bits up to whole bytes: 16 gives 2, 12 gives (11/8)+1 = 2, and 8 gives 1.
	 */
	public int getPcmBytesPerSample() {
		return ((pcmBitsPerSample - 1) / 8) + 1;
	}

	// 形式、チャンネル数、周波数、ビット数の順で表示
	public String toString(){
		StringBuffer b = new StringBuffer();
		
		switch (formatTag) {
			case WAVE_FORMAT_PCM:
				b.append("PCM, ");
				break;
			default:
				b.append("Unknown, ");
		}
		if (channels == 1) {
			b.append("monoral, ");
		} else if (channels == 2) {
			b.append("stereo, ");
		} else {
			b.append(channels + " channels, ");
		}
		b.append(samplesPerSec + "Hz, ");
		b.append(pcmBitsPerSample + "bit");
		
		return b.toString();
	}
	
	/**
	 * Signed limits for 8 and 16 bits only, -128 and -32768; any other size throws.
	 */
	public int getMinValue() {
		switch (pcmBitsPerSample) {
			case 8:
				return -0x80;
			case 16:
				return -0x8000;
		}
		throw new RuntimeException("This size not supported: " + pcmBitsPerSample);
	}
	/**
	 * The matching upper limits, 127 and 32767; any other size throws.
	 */
	public int getMaxValue() {
		switch (pcmBitsPerSample) {
			case 8:
				return 0x7f;
			case 16:
				return 0x7fff;
		}
		throw new RuntimeException("This size not supported: " + pcmBitsPerSample);
	}
}
