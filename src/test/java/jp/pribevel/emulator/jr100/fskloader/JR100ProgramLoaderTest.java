/*
 * Checks JR100ProgramLoader end to end: profile properties read from a file in the working
 * directory, decoding of synthetic FSK recordings in WAVE files back to tape bytes, rejection of a
 * file that is not WAVE, skipping of an extra chunk, and a shaped file that decodes to its own
 * program. Recordings builds the tape bytes and samples, wave() writes them into a per-test
 * temporary folder, and every loader comes from newLoader() so its properties are set before
 * decoding. The properties file is state shared between tests, so it is removed after each one.
 */
package jp.pribevel.emulator.jr100.fskloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.pribevel.riff.Chunk;
import jp.pribevel.riff.ChunkReader;
import jp.pribevel.riff.ChunkWriter;
import jp.pribevel.riff.FormatChunk;
import jp.pribevel.riff.RiffChunk;

public class JR100ProgramLoaderTest {

    /**
     * Gives each test a fresh directory for its WAVE and program files and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 作業ディレクトリ(mavenではtarget/)の設定ファイル
     */
    private final File ini = new File(JR100ProgramLoader.PROPERTY_FILE);

    /**
     * Runs after every test so that profiles written to the file by profiles() are not picked up
     * by loaders in later tests.
     */
    @After
    public void removeIni() {
        ini.delete();
    }

    /**
     * initializeProperties must run before the loader is used; as profiles() shows, it yields the
     * built-in default profile plus any profiles found in the file.
     */
    private JR100ProgramLoader newLoader() {
        final JR100ProgramLoader loader = new JR100ProgramLoader();
        loader.initializeProperties();
        return loader;
    }

    /**
     * Writes mono samples as PCM WAVE in the temporary folder; with several channels each sample
     * is copied to all of them, and a non-null extra chunk sits between the format and data
     * chunks.
     */
    private File wave(String name, double[] samples, int rate, int bits, int channels,
            Chunk extra) throws IOException {
        final File f = new File(folder.getRoot(), name);
        Recordings.writeWave(f, samples, rate, bits, channels, extra);
        return f;
    }

    @Test
    public void profiles() throws Exception {
        // With no file, only the built-in profile exists, so the list is just default and its
        // carrier is 1200.0.
        ini.delete();
        final JR100ProgramLoader defaults = newLoader();
        assertEquals(Arrays.asList("default"), defaults.getProfileNames());
        assertEquals("1200.0", defaults.getProperties().getProperty("default.fcarrier"));

        // Two profiles keyed as name.key; the loader lists them after default, and default keeps
        // its own values such as use_fft.
        final Properties p = new Properties();
        for (final String name : new String[] {"tape", "tape1"}) {
            p.setProperty(name + ".profile_name", name);
            p.setProperty(name + ".threshold", "0.2");
        }
        final FileOutputStream out = new FileOutputStream(ini);
        p.store(out, null);
        out.close();

        final JR100ProgramLoader loader = newLoader();
        assertEquals(Arrays.asList("default", "tape", "tape1"), loader.getProfileNames());
        assertEquals("0.2", loader.getProperties().getProperty("tape.threshold"));
        assertEquals("true", loader.getProperties().getProperty("default.use_fft"));

        // Removal matches the whole profile name: the keys of tape1, which starts with tape, stay,
        // and so do those of default.
        loader.removeProperties("tape");
        assertEquals(Arrays.asList("default", "tape1"), loader.getProfileNames());
        assertNull(loader.getProperties().getProperty("tape.threshold"));
        assertEquals("0.2", loader.getProperties().getProperty("tape1.threshold"));
        assertEquals("1200.0", loader.getProperties().getProperty("default.fcarrier"));
    }

    @Test
    public void recordingsDecodeWithTheDefaultProfile() throws Exception {
        final byte[] tape = Recordings.helloTape();
        // 6割が0x00の2048バイトの機械語(0のビットがリーダーの1のビットより多い)
        final byte[] body = new byte[2048];
        // A fixed seed gives the same body on each run, so a failure can be repeated.
        final Random random = new Random(2);
        for (int i = 0; i < body.length; i++) {
            body[i] = (random.nextInt(10) < 6) ? 0 : (byte) random.nextInt(256);
        }
        final byte[] zeros = Recordings.tape("TABLES", 0x4000, 'M', body);
        // tapes[i] is the expected decode of files[i]: five recordings of the HELLO tape, then the
        // zeros tape.
        final byte[][] tapes = {tape, tape, tape, tape, tape, zeros};
        // Variations on the clean 22050 Hz 16-bit mono recording: 44100 Hz 8-bit stereo, amplitude
        // 0.05, amplitude 0.5 with noise of deviation 0.2, a tape running 5% slow, and the body
        // heavy with zeros.
        final File[] files = {
            wave("clean.wav", Recordings.record(tape, 22050, 1.0, 0.9, 0.0), 22050, 16, 1, null),
            wave("stereo8.wav", Recordings.record(tape, 44100, 1.0, 0.9, 0.0), 44100, 8, 2, null),
            wave("quiet.wav", Recordings.record(tape, 22050, 1.0, 0.05, 0.0), 22050, 16, 1, null),
            wave("noisy.wav", Recordings.record(tape, 22050, 1.0, 0.5, 0.2), 22050, 16, 1, null),
            wave("slow.wav", Recordings.record(tape, 22050, 0.95, 0.9, 0.0), 22050, 16, 1, null),
            wave("zeros.wav", Recordings.record(zeros, 22050, 1.0, 0.9, 0.0), 22050, 16, 1, null),
        };
        final JR100ProgramLoader loader = newLoader();
        for (int i = 0; i < files.length; i++) {
            final JR100Program p = loader.decodeWaveFile(files[i].getPath(), "default");
            // The raw data must match byte for byte, header and both checksums included, and
            // isValid must agree.
            assertArrayEquals(files[i].getName(), tapes[i], p.getRawData());
            assertTrue(files[i].getName(), p.isValid());
        }
        // 詳細...に表示する最後の読み込みの情報
        assertTrue(loader.getInformation().toString(),
                loader.getInformation().contains("形式: PCM, monoral, 22050Hz, 16bit"));
    }

    @Test
    public void aFixedCarrierThatIsWrongDoesNotDecode() throws Exception {
        final byte[] tape = Recordings.helloTape();
        final File slow = wave("slow.wav", Recordings.record(tape, 22050, 0.95, 0.9, 0.0), 22050,
                16, 1, null);
        final JR100ProgramLoader loader = newLoader();
        // Only use_fft is set for the profile fixed; with it off, the 5% slow recording must come
        // out with different bytes and fail its checks.
        loader.getProperties().setProperty("fixed.use_fft", "false");
        final JR100Program p = loader.decodeWaveFile(slow.getPath(), "fixed");
        assertFalse(Arrays.equals(tape, p.getRawData()));
        assertFalse(p.isValid());
    }

    @Test
    public void aFileThatIsNoWaveFails() throws Exception {
        // A .wav name alone is not enough: the contents are BASIC text with no RIFF header.
        final File text = folder.newFile("text.wav");
        final FileOutputStream out = new FileOutputStream(text);
        out.write("10 PRINT\"HELLO\"\n".getBytes());
        out.close();
        try {
            newLoader().decodeWaveFile(text.getPath(), "default");
            // fail throws AssertionError, which is an Error, so the catch of Exception below does
            // not swallow it.
            fail("a text file was read as a recording");
        } catch (Exception expected) {
        }
    }

    @Test
    public void aListChunkBeforeTheDataIsSkipped() throws Exception {
        final byte[] tape = Recordings.helloTape();
        // ffmpegが書くような LIST INFO チャンク。13バイトのものは後ろにパディングの1バイトがある
        for (final int length : new int[] {12, 13}) {
            final Chunk list = new Chunk(Chunk.CHUNK_LIST, length) {
                // Never called, since this chunk is only written.
                public void readContents(ChunkReader r) {
                }

                public void writeContents(ChunkWriter w) throws IOException {
                    w.writeId(Chunk.fourccToInt('I', 'N', 'F', 'O'));
                    w.writeId(Chunk.fourccToInt('I', 'S', 'F', 'T'));
                    w.writeDword(length - 12);
                    for (int i = 12; i < length; i++) {
                        w.writeByte('A');
                    }
                    if (length % 2 == 1) {
                        w.writeByte(0);
                    }
                }
            };
            // The list chunk goes between the format and data chunks, where the loader must step
            // over it, padding byte included.
            final File f = wave("list" + length + ".wav",
                    Recordings.record(tape, 22050, 1.0, 0.9, 0.0), 22050, 16, 1, list);
            assertArrayEquals(tape,
                    newLoader().decodeWaveFile(f.getPath(), "default").getRawData());
        }
    }

    @Test
    public void shapedFileDecodesToTheSameProgram() throws Exception {
        // One BASIC line: line number 10 as bytes 0 and 10, the text END, and a closing zero.
        final byte[] tape = Recordings.tape("GAME", 0x0246, 0, new byte[] {0, 10, 'E', 'N', 'D', 0});
        final File f = new File(folder.getRoot(), "GAME.wav");
        final JR100ProgramLoader loader = newLoader();
        // saveShapedFile writes the program as a WAVE recording; its format chunk is then read
        // back and checked.
        loader.saveShapedFile(new JR100Program(tape), f.getPath());

        final FileInputStream in = new FileInputStream(f);
        final FormatChunk format = ((RiffChunk) Chunk.readChunk(new ChunkReader(in))).getFormatChunk();
        in.close();
        assertEquals(FormatChunk.WAVE_FORMAT_PCM, format.getFormatTag());
        assertEquals(1, format.getChannels());
        assertEquals(22050, format.getSamplesPerSec());
        assertEquals(16, format.getPcmBitsPerSample());

        // Decoding the written file with the default profile must give back the same tape bytes.
        assertArrayEquals(tape, loader.decodeWaveFile(f.getPath(), "default").getRawData());
    }

    @Test
    public void decodingEndsAtTheLastStopBits() throws Exception {
        // キャリアとサンプリング周波数が同じなら1ビットが1サンプルになり、最後のサンプルはストップビット
        final SerialDecoder decoder = new SerialDecoder(600.0, 600.0, 1, 2);
        final byte[] tape = Recordings.helloTape();
        // Encoding and then decoding must return the tape exactly, with the final byte neither
        // lost nor followed by extra bytes.
        assertArrayEquals(tape, decoder.decode(decoder.encode(new JR100Program(tape))));
    }
}
