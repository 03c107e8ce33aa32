/*
 * Builds test inputs for the loader: tape byte arrays in the layout the loader reads, a two-line
 * BASIC tape, FSK recordings of a tape as samples in the range -1 to 1, and PCM WAVE files that
 * hold such samples. The output of tape() goes into record(), whose samples go into writeWave().
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Random;

import jp.pribevel.riff.Chunk;
import jp.pribevel.riff.ChunkWriter;
import jp.pribevel.riff.DataChunk;
import jp.pribevel.riff.FormatChunk;
import jp.pribevel.riff.RiffChunk;

/**
 * テスト用のテープの内容と、テープの形式どおりに作った録音.
 */
final class Recordings {

    private Recordings() {
    }

    /**
     * テープに記録されるバイト列(ヘッダ、本体、データのチェックサム)を作ります
     */
    static byte[] tape(String name, int start, int flag, byte[] body) {
        // Layout: name in bytes 0-15, start address big-endian in 16-17 (0x0246 gives 0x02, 0x46),
        // body length big-endian in 18-19, flag in 20, zeros up to 31, header checksum in 32, then
        // the body and its checksum.
        final byte[] t = new byte[33 + body.length + 1];
        System.arraycopy(name.getBytes(), 0, t, 0, name.length());
        t[16] = (byte) (start >> 8);
        t[17] = (byte) start;
        t[18] = (byte) (body.length >> 8);
        t[19] = (byte) body.length;
        t[20] = (byte) flag;
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            // Masking with 0xff counts bytes above 0x7F as 128-255; each checksum keeps only the
            // low 8 bits of the sum.
            sum += t[i] & 0xff;
        }
        t[32] = (byte) sum;
        sum = 0;
        for (int i = 0; i < body.length; i++) {
            sum += body[i] & 0xff;
            t[33 + i] = body[i];
        }
        t[33 + body.length] = (byte) sum;
        return t;
    }

    /**
     * 10 PRINT"HELLO" / 20 GOTO 10 のBASICプログラムのテープ
     */
    static byte[] helloTape() {
        // Each line is a two-byte line number with the high byte first, its text, and a closing
        // zero, which makes 25 bytes in all.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(10);
        body.writeBytes("PRINT\"HELLO\"".getBytes());
        body.write(0);
        body.write(0);
        body.write(20);
        body.writeBytes("GOTO 10".getBytes());
        body.write(0);
        return tape("HELLO", 0x0246, 0, body.toByteArray());
    }

    /**
     * テープのバイト列をSAVEと同じ順のビットにし、FSKの録音にします(前後に0.5秒の無音)
     * 
     * @param speed テープの速さ(0.95で5%遅い: 1140Hz/2280Hz、570ビット/秒)
     * @param amplitude 振幅(フルスケールが1.0)
     * @param noise 加える雑音の標準偏差
     */
    static double[] record(byte[] tape, int rate, double speed, double amplitude, double noise) {
        // Bits in order: one set bit, 28 groups of eight set bits each followed by a clear bit,
        // 3828 set bits, then for each tape byte a clear start bit, eight data bits lowest first
        // and two set stop bits, with 255 set bits before byte 33, the first body byte.
        final BitSet bits = new BitSet();
        int n = 0;
        bits.set(n++);
        for (int i = 0; i < 28; i++) {
            bits.set(n, n + 8);
            n += 9;
        }
        bits.set(n, n + 3828);
        n += 3828;
        for (int i = 0; i < tape.length; i++) {
            if (i == 33) {
                bits.set(n, n + 255);
                n += 255;
            }
            n++;
            for (int b = 0; b < 8; b++) {
                bits.set(n++, ((tape[i] >> b) & 1) != 0);
            }
            bits.set(n, n + 2);
            n += 2;
        }
        final Random random = new Random(1);
        // At 22050 Hz and speed 1.0 each bit spans 36.75 samples; pad adds half a second of
        // silence on each side.
        final double bitRate = 600.0 * speed;
        final int pad = rate / 2;
        final double[] out = new double[(int) (n * rate / bitRate) + pad * 2];
        for (int i = 0; i < out.length; i++) {
            // t is the position in bits; a set bit gets four sine cycles and a clear bit two, so
            // at 600 bits per second they are 2400 Hz and 1200 Hz.
            final double t = (i - pad) * bitRate / rate;
            double v = 0.0;
            if ((t >= 0) && (t < n)) {
                final int k = (int) t;
                v = Math.sin(2.0 * Math.PI * (bits.get(k) ? 4 : 2) * (t - k));
            }
            // Noise from a fixed seed keeps the recordings identical between runs; the sum is
            // clipped to full scale.
            out[i] = Math.max(-1.0, Math.min(1.0, amplitude * v + noise * random.nextGaussian()));
        }
        return out;
    }

    /**
     * サンプルをPCMのWAVEファイルに書きます。extraがあればフォーマットとデータの間に入れます。
     */
    static void writeWave(File file, double[] samples, int rate, int bits, int channels,
            Chunk extra) throws IOException {
        // Every channel gets the same sample; 8-bit is unsigned with 128 at zero (1.0 gives 255),
        // and 16-bit is signed little-endian, low byte first.
        final int bytes = bits / 8;
        final DataChunk data = new DataChunk(samples.length * bytes * channels);
        for (int i = 0; i < samples.length; i++) {
            for (int ch = 0; ch < channels; ch++) {
                final int index = (i * channels + ch) * bytes;
                if (bits == 8) {
                    data.setByte(index, (int) Math.round(samples[i] * 127) + 128);
                } else {
                    final int v = (int) Math.round(samples[i] * 32767);
                    data.setByte(index, v);
                    data.setByte(index + 1, v >> 8);
                }
            }
        }
        // Chunks are written in the order they are set: format, extra, data; the average bytes per
        // second is the rate times the block size, 44100 for 22050 Hz 16-bit mono.
        final RiffChunk riff = new RiffChunk(Chunk.TYPE_WAVE, 4);
        riff.setChunk(new FormatChunk(FormatChunk.WAVE_FORMAT_PCM, channels, rate,
                rate * bytes * channels, bytes * channels, bits));
        if (extra != null) {
            riff.setChunk(extra);
        }
        riff.setChunk(data);
        final FileOutputStream out = new FileOutputStream(file);
        riff.writeChunk(new ChunkWriter(out));
        out.close();
    }
}
