/*
 * Checks how JR100Program reads the tape layout built by Recordings.tape: the BASIC listing of its
 * body, the header fields and binary body after a save and reload, the error bit set by each
 * checksum, bytes past the data checksum, and refusal of input too short for its header or length.
 * Programs are made from byte arrays or from files written to a temporary folder.
 */
package jp.pribevel.emulator.jr100.fskloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JR100ProgramTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the file through the rule, so the name must be new in this test's folder.
     */
    private File writeFile(String name, byte[] bytes) throws IOException {
        final File f = folder.newFile(name);
        final FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    @Test
    public void basicListingStopsAtAnIncompleteLine() throws Exception {
        final byte[] hello = Recordings.helloTape();
        // 0x00 で終わらない3行目(30 E)は行にならない
        final byte[] body = Arrays.copyOfRange(hello, 33, hello.length + 2);
        body[body.length - 3] = 0;
        body[body.length - 2] = 30;
        body[body.length - 1] = 'E';
        final JR100Program p = new JR100Program(Recordings.tape("HELLO", 0x0246, 0, body));
        // A Vector equals any List with the same elements in the same order, so it compares
        // directly with Arrays.asList.
        final Vector lines = p.getBasicText();
        assertEquals(Arrays.asList("10 PRINT\"HELLO\"", "20 GOTO 10"), lines);
        assertEquals(JR100Program.KIND_BASIC, p.getProgramKind());
    }

    @Test
    public void saveAndReadBack() throws Exception {
        final byte[] tape = Recordings.tape("MONITOR", 0x3000, 'M', new byte[] {(byte) 0x86, 0x41, 0x39});
        final File f = folder.newFile("m.prg");
        new JR100Program(tape).save(f.getPath());
        final JR100Program p = new JR100Program(f.getPath());
        assertArrayEquals(tape, p.getRawData());
        assertEquals("MONITOR", p.getProgramName());
        assertEquals(0x3000, p.getStartAddress());
        assertEquals(JR100Program.KIND_MACHINE, p.getProgramKind());
        // The binary data is the body alone, without the 33 header bytes and the data checksum.
        assertArrayEquals(new byte[] {(byte) 0x86, 0x41, 0x39}, p.getBinaryData());
        assertTrue(p.isValid());
    }

    @Test
    public void checksumErrorsSetTheirBits() throws Exception {
        final byte[] header = Recordings.helloTape();
        // Byte 32 is the header checksum, so the header check fails and the status is 1; a wrong
        // data checksum gives 2.
        header[32]++;
        final JR100Program h = new JR100Program(writeFile("h.prg", header).getPath());
        assertFalse(h.isValid());
        assertEquals(1, h.getErrorStatus());

        final byte[] data = Recordings.helloTape();
        data[data.length - 1]++;
        final JR100Program d = new JR100Program(data);
        assertEquals(2, d.getErrorStatus());
    }

    @Test
    public void bytesAfterTheChecksumAreNoPartOfTheProgram() throws Exception {
        final byte[] tape = Recordings.helloTape();
        // The header's length field fixes where the program ends, so the five extra bytes, 0x55
        // and then zeros, are dropped.
        final byte[] noisy = Arrays.copyOf(tape, tape.length + 5);
        noisy[tape.length] = 0x55;
        final JR100Program p = new JR100Program(noisy);
        assertArrayEquals(tape, p.getRawData());
        assertTrue(p.isValid());
    }

    @Test
    public void tooShortIsRefused() throws Exception {
        try {
            // 20 bytes do not reach the end of the 33-byte header.
            new JR100Program(writeFile("short.prg", new byte[20]).getPath());
            fail("a file shorter than the header");
        } catch (IOException expected) {
        }
        final byte[] tape = Recordings.helloTape();
        try {
            // One byte short leaves out the data checksum that the header's length calls for.
            new JR100Program(Arrays.copyOf(tape, tape.length - 1));
            fail("fewer bytes than the header's length needs");
        } catch (IOException expected) {
        }
    }
}
