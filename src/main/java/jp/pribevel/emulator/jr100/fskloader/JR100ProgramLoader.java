/*
 * Keeps the settings of all profiles in one Properties object, under keys of the form profile.key.
 * It uses them to turn a recorded WAVE file into a JR100Program and to write a program back out as
 * a sine-wave WAVE. decodeWaveFile refills the shared information list, reads the first channel as
 * doubles and adjusts its level. It then measures or looks up the carrier, builds envelopes for
 * the 0-bit and 1-bit bands, compares them sample by sample into a BitSet, and lets SerialDecoder
 * turn those bits into bytes. initializeProperties must run before decoding, because profile
 * lookups fall back to the default entries it sets.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import jp.pribevel.riff.Chunk;
import jp.pribevel.riff.ChunkReader;
import jp.pribevel.riff.ChunkWriter;
import jp.pribevel.riff.DataChunk;
import jp.pribevel.riff.FormatChunk;
import jp.pribevel.riff.RiffChunk;
import jp.pribevel.riff.RiffFormatException;
import jp.pribevel.riff.WaveDataInputStream;
import jp.pribevel.signal.Amplifier;
import jp.pribevel.signal.Commutator;
import jp.pribevel.signal.Comparator;
import jp.pribevel.signal.FFT;
import jp.pribevel.signal.FIRFilter;
import jp.pribevel.signal.Filter;
import jp.pribevel.signal.Normalizer;

/**
 * JR-100の統合ロードクラス<br>
 * 
 * プロファイル(jr100loader.ini)を管理し、WAVEファイルに録音されたJR-100のFSK信号から
 * プログラムを読み出します。また、プログラムから波形整形したWAVEファイルを作成します。<br>
 */
public class JR100ProgramLoader {

    /**
     * 設定ファイル名(作業ディレクトリに置かれます)
     */
    public static final String PROPERTY_FILE = "jr100loader.ini";

    /**
     * 既定のプロファイル名
     */
    private static final String DEFAULT_PROFILE = "default";

    /**
     * 波形整形出力のサンプリング周波数(ShapingDialogの表示と同じ)
     */
    private static final int SHAPED_SAMPLING_RATE = 22050;

    /**
     * 波形整形出力のキャリア周波数(0のビットの周波数)
     */
    private static final double SHAPED_CARRIER = 1200.0;

    /**
     * キャリア周波数の測定に使うFFTの次数(2^13点)
     */
    private static final int FFT_RANK = 13;

    /**
     * キャリア周波数の測定に使う長さ(秒)。リーダー部(約6.8秒、ほとんど1のビット)に収まる長さです。
     */
    private static final double LEADER_SECONDS = 4.0;

    /**
     * Holds the settings of every profile, keyed by profile name plus a dot. getProperties hands
     * out this same object, so edits made there take effect here directly.
     */
    private Properties properties = new Properties();

    /**
     * プログラムファイルから読み込んだかどうか
     */
    private boolean dumpMode = false;

    /**
     * 最後の読み込みで得られた情報(1行ずつ)
     */
    private Vector information = new Vector();

    /**
     * 設定を初期化します<br>
     * 
     * defaultプロファイルに組み込みの値を設定し、作業ディレクトリにjr100loader.iniがあれば読み込みます。<br>
     */
    public void initializeProperties() {
        // The defaults are set before the file is loaded, so values in jr100loader.ini override
        // them while keys missing from the file keep these built-in values.
        properties.setProperty(DEFAULT_PROFILE + ".profile_name", DEFAULT_PROFILE);
        properties.setProperty(DEFAULT_PROFILE + ".loadpath", System.getProperty("user.dir"));
        properties.setProperty(DEFAULT_PROFILE + ".use_fft", "true");
        properties.setProperty(DEFAULT_PROFILE + ".fcarrier", "1200.0");
        properties.setProperty(DEFAULT_PROFILE + ".auto_amplifier", "true");
        properties.setProperty(DEFAULT_PROFILE + ".amplification", "1.0");
        properties.setProperty(DEFAULT_PROFILE + ".attenuation", "40.0");
        properties.setProperty(DEFAULT_PROFILE + ".threshold", "0.05");

        // The relative name is resolved against the working directory.
        final File file = new File(PROPERTY_FILE);
        if (file.exists()) {
            try {
                final FileInputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "設定ファイルの読み込み中にエラーが発生しました。",
                        "エラー", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * 設定を返します(PropertyDialogが編集して保存します)
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * プロファイル名の一覧を返します<br>
     * 
     * @return "default"を先頭に、残りを名前順に並べたVector
     */
    public Vector getProfileNames() {
        final Vector names = new Vector();
        // A profile exists when it has a profile_name key, and its name is the key without that
        // suffix: profile0.profile_name yields profile0.
        for (final Iterator i = properties.keySet().iterator(); i.hasNext();) {
            final String key = (String) i.next();
            if (key.endsWith(".profile_name")) {
                final String name = key.substring(0, key.length() - ".profile_name".length());
                if (!name.equals(DEFAULT_PROFILE)) {
                    names.add(name);
                }
            }
        }
        // Sorting happens before default is inserted, so default always comes first. It is also
        // added even if its own keys have been removed.
        Collections.sort(names);
        names.add(0, DEFAULT_PROFILE);
        return names;
    }

    /**
     * 指定したプロファイルの設定をすべて削除します
     */
    public void removeProperties(String profileName) {
        // The match includes the dot, so removing profile0 leaves the keys of profile01 alone.
        final String prefix = profileName + ".";
        for (final Iterator i = properties.keySet().iterator(); i.hasNext();) {
            if (((String) i.next()).startsWith(prefix)) {
                // Removing through the key-set iterator deletes the entry from the Properties
                // itself without a concurrent modification error.
                i.remove();
            }
        }
    }

    /**
     * ダンプモード(プログラムファイルからの読み込み)を設定します
     */
    public void setDumpMode(boolean dumpMode) {
        this.dumpMode = dumpMode;
    }

    /**
     * ダンプモード(プログラムファイルからの読み込み)かどうかを返します
     */
    public boolean isDumpMode() {
        return dumpMode;
    }

    /**
     * 最後の読み込みで得られた情報を返します
     * 
     * @return 1行ごとの文字列のVector
     */
    public Vector getInformation() {
        return information;
    }

    /**
     * プロファイルの設定値を返します。プロファイルにない場合はdefaultの値を返します。
     */
    private String getProfileValue(String profileName, String key) {
        // Looks up profile.key first and then default.key. If neither exists, the result is null.
        return properties.getProperty(profileName + "." + key,
                properties.getProperty(DEFAULT_PROFILE + "." + key));
    }

    private double getProfileDouble(String profileName, String key) {
        // A missing or non-numeric value makes parseDouble throw, and decodeWaveFile passes that
        // to its caller.
        return Double.parseDouble(getProfileValue(profileName, key));
    }

    /**
     * WAVEファイルに録音された信号をデコードしてプログラムを読み出します<br>
     * 
     * @param filename WAVEファイル名
     * @param profileName 使用するプロファイル名
     * @return 読み出したプログラム
     * @throws IOException ファイルの読み込みに失敗した場合、信号が見つからない場合、バイト数が足りない場合
     * @throws RiffFormatException RIFF WAVEファイルでない場合
     */
    public JR100Program decodeWaveFile(String filename, String profileName)
            throws IOException, RiffFormatException {
        // The list is cleared first, so it reflects only this run; if decoding fails partway, it
        // keeps the lines added before the failure.
        information.clear();
        information.add("ファイル: " + filename);

        final Chunk chunk;
        final FileInputStream in = new FileInputStream(filename);
        try {
            // The whole chunk tree is read before the stream closes. Samples are read later from
            // the RiffChunk, not from the file.
            chunk = Chunk.readChunk(new ChunkReader(in));
        } finally {
            in.close();
        }
        // Rejects anything that is not a RIFF chunk holding both a format chunk and a data chunk,
        // before any samples are read.
        if (!(chunk instanceof RiffChunk) || (((RiffChunk) chunk).getFormatChunk() == null)
                || (((RiffChunk) chunk).getDataChunk() == null)) {
            throw new RiffFormatException("not a RIFF WAVE file: " + filename);
        }
        final RiffChunk riff = (RiffChunk) chunk;
        final FormatChunk format = riff.getFormatChunk();
        information.add("形式: " + format);

        final double[] samples = readSamples(riff);
        information.add("サンプル数: " + samples.length);
        information.add("プロファイル: " + profileName);

        // 振幅の調整
        if (Boolean.valueOf(getProfileValue(profileName, "auto_amplifier")).booleanValue()) {
            // Both branches write their result back into samples, so every later step works on the
            // adjusted signal.
            new Normalizer(1.0, -1.0).apply(samples, samples);
            information.add("増幅率: 自動");
        } else {
            final double amplification = getProfileDouble(profileName, "amplification");
            new Amplifier(amplification).apply(samples, samples);
            information.add("増幅率: " + amplification);
        }

        // キャリア周波数(0のビットの周波数)。1のビットはその2倍、ビットレートはその半分です。
        final double fsampling = format.getSamplesPerSec();
        final double fcarrier;
        if (Boolean.valueOf(getProfileValue(profileName, "use_fft")).booleanValue()) {
            fcarrier = measureCarrier(samples, fsampling);
            // Rounded to one decimal place for display only: 1199.87 is shown as 1199.9, while the
            // unrounded value is used for decoding.
            information.add("キャリア周波数: " + Math.round(fcarrier * 10.0) / 10.0 + "Hz (FFTで測定)");
        } else {
            fcarrier = getProfileDouble(profileName, "fcarrier");
            information.add("キャリア周波数: " + fcarrier + "Hz (指定値)");
        }

        final BitSet bits = demodulate(samples, fsampling, fcarrier,
                getProfileDouble(profileName, "attenuation"),
                getProfileDouble(profileName, "threshold"));
        // The decoder is given the bit rate, which is half the carrier: 600 for a 1200 Hz carrier.
        // A null result is reported as an IOException.
        final byte[] data = new SerialDecoder(fcarrier / 2.0, fsampling, 1, 2).decode(bits);
        if (data == null) {
            throw new IOException("no signal found: " + filename);
        }
        information.add("デコードしたバイト数: " + data.length);
        // The constructor can still throw if fewer bytes were decoded than the header's length
        // field requires.
        return new JR100Program(data);
    }

    /**
     * 1チャンネル目のサンプルを-1.0以上1.0未満の値で読み出します
     */
    private double[] readSamples(RiffChunk riff) throws IOException {
        final FormatChunk format = riff.getFormatChunk();
        final WaveDataInputStream in = new WaveDataInputStream(riff);
        // The scale is the magnitude of the format's minimum sample. For example, with a minimum
        // of -32768, a sample of 16384 becomes 0.5.
        final double scale = -format.getMinValue();
        final double[] samples = new double[riff.getSampleCount()];
        for (int i = 0; i < samples.length; i++) {
            // Every channel of a frame is read to keep the stream aligned, but only channel 0 is
            // stored.
            for (int ch = 0; ch < format.getChannels(); ch++) {
                // 8-bit formats are read with readByte and every other width with readShort.
                final int v = (format.getPcmBitsPerSample() == 8) ? in.readByte() : in.readShort();
                if (ch == 0) {
                    samples[i] = v / scale;
                }
            }
        }
        return samples;
    }

    /**
     * スペクトルのピーク(リーダー部の1のビット、キャリアの2倍の周波数)からキャリア周波数を求めます<br>
     * 
     * 信号の始まり(最大振幅の半分を初めて超えるサンプル)からLEADER_SECONDS秒だけを使うので、
     * 本体の0のビットがいくら多くてもピークはリーダー部の1のビットになります。<br>
     */
    private double measureCarrier(double[] samples, double fsampling) {
        final FFT fft = new FFT(FFT_RANK, FFT.WINDOW_HANNING);
        final int number = 1 << FFT_RANK;
        final double[] spectrum = new double[number];
        final double[] sum = new double[number];
        double max = 0.0;
        for (int i = 0; i < samples.length; i++) {
            max = Math.max(max, Math.abs(samples[i]));
        }
        int start = 0;
        // The signal start is the first sample whose magnitude reaches half the peak. With a peak
        // of 0.8, that is the first sample of magnitude 0.4 or more.
        while ((start < samples.length) && (Math.abs(samples[start]) < max / 2.0)) {
            start++;
        }
        // Limits the analysis to LEADER_SECONDS. At 22050 Hz that is 88200 samples, so blocks of
        // 8192 start at 11 offsets.
        final int end = (int) Math.min(samples.length, start + fsampling * LEADER_SECONDS);
        for (int pt = start; pt < end; pt += number) {
            fft.apply(samples, pt);
            fft.getSpectrum(spectrum);
            for (int i = 0; i < number; i++) {
                // The spectra of all blocks are added together, so a steady tone outweighs brief
                // noise.
                sum[i] += spectrum[i];
            }
        }
        // Bin 0 (DC) is skipped, and only bins below half the FFT size, up to the Nyquist
        // frequency, are searched.
        int peak = 1;
        for (int i = 2; i < number / 2; i++) {
            if (sum[i] > sum[peak]) {
                peak = i;
            }
        }
        // The peak is the 1-bit tone, which is twice the carrier, so the bin frequency is halved.
        // Bin 892 at 22050 Hz gives 892 * 22050 / 8192 / 2, about 1200.5 Hz.
        return peak * fsampling / number / 2.0;
    }

    /**
     * FSK信号を復調して、サンプルごとのレベル(1: 1のビット、0: 0のビット)を返します
     */
    private BitSet demodulate(double[] samples, double fsampling, double fcarrier,
            double attenuation, double threshold) {
        // The 0-bit band spans 0.5 to 1.5 times the carrier and the 1-bit band 1.5 to 2.5 times.
        // For 1200 Hz that is 600 to 1800 Hz and 1800 to 3000 Hz.
        final double[] space = envelope(samples, fcarrier * 0.5, fcarrier * 1.5, fsampling,
                fcarrier, attenuation);
        final double[] mark = envelope(samples, fcarrier * 1.5, fcarrier * 2.5, fsampling,
                fcarrier, attenuation);
        final double[] level = new Comparator(threshold).apply(mark, space,
                new double[samples.length]);
        final BitSet bits = new BitSet(level.length);
        // Any positive level sets the bit at that sample index, so BitSet positions are sample
        // numbers.
        for (int i = 0; i < level.length; i++) {
            if (level[i] > 0.0) {
                bits.set(i);
            }
        }
        return bits;
    }

    /**
     * 帯域通過(fLowからfHigh)、半波整流、平滑化で包絡線を求めます。
     * フィルタの長さはキャリア周期の2倍(0のビット1個分)です。
     */
    private double[] envelope(double[] samples, double fLow, double fHigh, double fsampling,
            double fcarrier, double attenuation) {
        // The tap count is fsampling / fcarrier, truncated: 22050 / 1200 = 18.375 gives 18.
        final int taps = (int) (fsampling / fcarrier);
        final double[] band = new FIRFilter(Filter.BAND_PASS, fLow, fHigh, fsampling,
                FIRFilter.WINDOW_KAISER, taps, attenuation).apply(samples,
                new double[samples.length]);
        // The band-passed array is half-wave rectified in place, then smoothed by a low-pass at
        // half the carrier into a new array.
        new Commutator(Commutator.POSITIVE).apply(band, band);
        return new FIRFilter(Filter.LOW_PASS, fcarrier / 2.0, fsampling, FIRFilter.WINDOW_KAISER,
                taps, attenuation).apply(band, new double[samples.length]);
    }

    /**
     * プログラムを波形整形したWAVEファイル(22050Hz, 16bit, モノラル)に保存します<br>
     * 
     * 0のビットはキャリア周波数2周期、1のビットはその2倍の周波数4周期の正弦波です。<br>
     * 
     * @param program 保存するプログラム
     * @param filename WAVEファイル名
     */
    public void saveShapedFile(JR100Program program, String filename) {
        // Encoding uses fixed constants rather than a profile, so the output is always 22050 Hz
        // with a 1200 Hz carrier.
        final BitSet bits = new SerialDecoder(SHAPED_CARRIER / 2.0, SHAPED_SAMPLING_RATE, 1, 2)
                .encode(program);
        final FormatChunk format = new FormatChunk(FormatChunk.WAVE_FORMAT_PCM, 1,
                SHAPED_SAMPLING_RATE, SHAPED_SAMPLING_RATE * 2, 2, 16);
        // Each bit lasts 2 / 1200 seconds, which is 36.75 samples. The product is computed as a
        // long before the division so the multiplication cannot overflow an int.
        final int count = (int) ((long) bits.length() * SHAPED_SAMPLING_RATE * 2
                / SHAPED_CARRIER);
        final DataChunk data = new DataChunk(count * 2);
        for (int i = 0; i < count; i++) {
            // ビット単位の位置
            final double t = i * SHAPED_CARRIER / 2.0 / SHAPED_SAMPLING_RATE;
            final int bit = (int) t;
            // Within one bit, a 1 carries 4 sine cycles and a 0 carries 2, giving 2400 Hz and 1200
            // Hz.
            final double cycles = bits.get(bit) ? 4.0 : 2.0;
            final int v = (int) Math.round(format.getMaxValue()
                    * Math.sin(2.0 * Math.PI * cycles * (t - bit)));
            // Each sample is written as a little-endian 16-bit value: the low byte first, then the
            // high byte from v >> 8.
            data.setByte(i * 2, v);
            data.setByte(i * 2 + 1, v >> 8);
        }
        final RiffChunk riff = new RiffChunk(Chunk.TYPE_WAVE, 4);
        riff.setChunk(format);
        riff.setChunk(data);
        try {
            final FileOutputStream out = new FileOutputStream(filename);
            try {
                riff.writeChunk(new ChunkWriter(out));
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(null, "ファイル名が不正です。", "エラー",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "ファイル出力中にエラーが発生しました。", "エラー",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
