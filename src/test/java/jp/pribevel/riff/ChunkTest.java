/*
 * Tests the RIFF chunk classes by byte-level round trips: the expected bytes are built by hand,
 * read into a chunk, written back and compared. The cases cover LIST chunks of a known and an
 * unknown form, a RIFF chunk of an unknown type, label and note text with and without its
 * terminator, several cue points, and data read from a stream that returns short reads, ending
 * with the end of stream of WaveDataInputStream.
 */
package jp.pribevel.riff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ChunkTest {

    /**
     * 文字列はそのままのバイト、Integerはリトルエンディアンの4バイトにして並べます
     */
    private static byte[] bytes(Object... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (final Object p : parts) {
            if (p instanceof String) {
                out.writeBytes(((String) p).getBytes());
            } else {
                out.writeBytes(Chunk.intToDword((Integer) p, new byte[4]));
            }
        }
        return out.toByteArray();
    }

    private static byte[] write(Chunk c) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.writeChunk(new ChunkWriter(out));
        return out.toByteArray();
    }

    /**
     * IDと長さを読んだ後で、チャンクの中身を読みます
     */
    private static byte[] readAndWriteBack(Chunk c, byte[] in) throws Exception {
        final ChunkReader r = new ChunkReader(new ByteArrayInputStream(in));
        assertEquals(c.getId(), r.readId());
        assertEquals(c.getLength(), r.readDword());
        c.readContents(r);
        return write(c);
    }

    @Test
    public void listChunksAreWrittenBackAsRead() throws Exception {
        // 16 is 4 bytes of form type, plus an 8-byte sub-chunk header, plus 4 bytes of data.
        final byte[] wavl = bytes("LIST", 4 + 12, "wavl", "data", 4, "abcd");
        assertArrayEquals(wavl, readAndWriteBack(new ListChunk(16), wavl));
        // ffmpegなどが書く LIST INFO(知らない形式)
        final byte[] info = bytes("LIST", 4 + 12, "INFO", "ISFT", 4, "Lavf");
        assertArrayEquals(info, readAndWriteBack(new ListChunk(16), info));
    }

    @Test
    public void riffChunksAreWrittenWithoutSubChunksAndWithAnUnknownType() throws Exception {
        // A RIFF chunk with no sub-chunks writes only its type, hence length 4; the AVI bytes must
        // come back unchanged even though the type is not WAVE.
        assertArrayEquals(bytes("RIFF", 4, "WAVE"), write(new RiffChunk(Chunk.TYPE_WAVE, 4)));
        final byte[] avi = bytes("RIFF", 4 + 12, "AVI ", "LIST", 4, "movi");
        final Chunk c = Chunk.readChunk(new ChunkReader(new ByteArrayInputStream(avi)));
        assertArrayEquals(avi, write(c));
    }

    /**
     * The timeout ends the test if reading the truncated text never returns.
     */
    @Test(timeout = 10000)
    public void labelsAndNotesKeepTheirTerminatorAndATruncatedOneFails() throws Exception {
        final byte[] label = bytes("labl", 8, 1, "abc\0");
        assertArrayEquals(label, readAndWriteBack(new LabelChunk(8), label));
        final byte[] note = bytes("note", 8, 1, "xyz\0");
        assertArrayEquals(note, readAndWriteBack(new NoteChunk(8), note));
        // Each declares 8 bytes but only 6 follow: the cue point id and ab, with no closing zero.
        final Chunk[] truncated = {new LabelChunk(8), new NoteChunk(8)};
        for (int i = 0; i < truncated.length; i++) {
            try {
                readAndWriteBack(truncated[i], bytes(i == 0 ? "labl" : "note", 8, 1, "ab"));
                fail("a text without its terminating zero was read");
            } catch (RiffFormatException expected) {
            }
        }
    }

    @Test
    public void allCuePointsAreRead() throws Exception {
        // 52 is a 4-byte count plus two 24-byte points, each holding an id, a position, data, a
        // chunk start, a block start and a sample offset.
        final byte[] cue = bytes("cue ", 4 + 48, 2, 1, 0, "data", 0, 0, 100, 2, 0, "data", 0, 0, 200);
        assertArrayEquals(cue, readAndWriteBack(new CuePointsChunk(52), cue));
    }

    @Test
    public void dataIsReadWholeWhenTheStreamGivesItInPieces() throws Exception {
        final byte[] samples = new byte[1000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        final byte[] fmt = write(new FormatChunk(FormatChunk.WAVE_FORMAT_PCM, 1, 22050, 44100, 2, 16));
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The RIFF length counts WAVE, the whole format chunk, the 8-byte data header and the
        // samples.
        file.writeBytes(bytes("RIFF", 4 + fmt.length + 8 + samples.length, "WAVE"));
        file.writeBytes(fmt);
        file.writeBytes(bytes("data", samples.length));
        file.writeBytes(samples);
        // パイプのように1回のreadで最大100バイトしか返さないストリーム
        final InputStream pieces = new FilterInputStream(new ByteArrayInputStream(file.toByteArray())) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        final RiffChunk riff = (RiffChunk) Chunk.readChunk(new ChunkReader(pieces));
        final byte[] read = new byte[samples.length];
        riff.getDataChunk().getData(read, 0, read.length);
        assertArrayEquals(samples, read);

        // 読み出しループは最後に-1で終わる
        final WaveDataInputStream in = new WaveDataInputStream(riff);
        final byte[] buffer = new byte[300];
        int total = 0;
        // Reads of 300, 300, 300 and 100 bytes add up to the 1000 samples; a -1 in between would
        // throw off the total.
        for (int i = 0; i < 4; i++) {
            total += in.read(buffer);
        }
        assertEquals(samples.length, total);
        assertEquals(-1, in.read(buffer));
    }
}
