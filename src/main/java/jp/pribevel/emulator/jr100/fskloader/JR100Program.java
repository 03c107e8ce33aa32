/*
 * Holds one JR-100 tape block as raw bytes: a 33-byte header, the program body and a one-byte sum
 * of the body. Both constructors check the lengths, copy exactly header plus body plus checksum,
 * dropping any trailing bytes, and record checksum mismatches as bits in errorStatus without
 * rejecting the data. The getters decode fields at fixed header offsets: the name in bytes 0 to
 * 15, the start address in 16 and 17, the body length in 18 and 19, the kind flag in 20 and the
 * header checksum in 32. getBasicText walks the body as numbered, zero-terminated lines, and save
 * writes the bytes back unchanged.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * JR-100のプログラム<br>
 * 
 * テープに記録されるバイト列(33バイトのヘッダ、プログラム本体、データのチェックサム)を保持します。
 * プログラムファイル(.prg)はこのバイト列をそのまま格納したものです。<br>
 */
public class JR100Program {

    /**
     * プログラム種別: BASICプログラム
     */
    public static final int KIND_BASIC = 1;

    /**
     * プログラム種別: マシン語プログラム
     */
    public static final int KIND_MACHINE = 2;

    /**
     * ヘッダのバイト数
     */
    private static final int HEADER_LENGTH = 33;

    /**
     * テープに記録されるバイト列(ヘッダ、プログラム本体、データのチェックサム)
     */
    private byte[] rawData;

    /**
     * チェックサムエラーの状態 bit 0: ヘッダ, bit 1: データ
     */
    private int errorStatus = 0;

    /**
     * テープから読み出したバイト列からプログラムを生成します<br>
     * 
     * データのチェックサムより後ろのバイトはプログラムに含めません。<br>
     * 
     * @param data テープから読み出したバイト列
     * @throws IOException ヘッダの示す長さに満たない場合
     */
    public JR100Program(byte[] data) throws IOException {
        if (data.length < HEADER_LENGTH) {
            throw new IOException("too short header: " + data.length);
        }
        // The body length is big-endian in header bytes 18 and 19. Masking with 0xff stops sign
        // extension, so bytes 0x01 and 0x80 give 384 rather than a negative value.
        final int length = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        // One extra byte is required for the data checksum. With a length of 384, the input needs
        // at least 33 + 384 + 1 = 418 bytes.
        if (data.length < HEADER_LENGTH + length + 1) {
            throw new IOException("too short data: " + data.length);
        }
        rawData = new byte[HEADER_LENGTH + length + 1];
        System.arraycopy(data, 0, rawData, 0, rawData.length);

        // The header checksum covers bytes 0 to 31 and is stored in byte 32. Both sides are bytes,
        // so only the low 8 bits of the sum are compared.
        if (checksum(0, HEADER_LENGTH - 1) != rawData[HEADER_LENGTH - 1]) {
            errorStatus |= 1;
        }
        // A mismatch only sets a flag and the program is still built. Callers decide what to do
        // through isValid or getErrorStatus.
        if (checksum(HEADER_LENGTH, length) != rawData[HEADER_LENGTH + length]) {
            errorStatus |= 2;
        }
    }

    /**
     * プログラムファイルからプログラムを読み込みます<br>
     * 
     * @param filename プログラムファイル名
     * @throws FileNotFoundException ファイルが存在しない場合
     * @throws IOException 読み込みに失敗した場合、ファイルが短すぎる場合
     */
    public JR100Program(String filename) throws FileNotFoundException, IOException {
        this(readFile(filename));
    }

    private static byte[] readFile(String filename) throws FileNotFoundException, IOException {
        final FileInputStream in = new FileInputStream(filename);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * 指定範囲の和の下位バイトを返します
     */
    private byte checksum(int offset, int length) {
        // Adds the unsigned byte values in an int and keeps only the low byte. For example, 0xF0 +
        // 0x20 = 0x110 gives 0x10.
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += rawData[i] & 0xff;
        }
        return (byte) sum;
    }

    /**
     * プログラムをプログラムファイルに保存します<br>
     * 
     * @param filename プログラムファイル名
     */
    public void save(String filename) throws FileNotFoundException, IOException {
        final FileOutputStream out = new FileOutputStream(filename);
        try {
            out.write(rawData);
        } finally {
            out.close();
        }
    }

    /**
     * プログラム名を返します(最大15文字、0x00で終端)
     */
    public String getProgramName() {
        final StringBuffer s = new StringBuffer();
        // Stops at the first zero byte or after 16 bytes, and maps each byte straight to a char
        // with no character-set conversion.
        for (int i = 0; (i < 16) && (rawData[i] != 0); i++) {
            s.append((char) (rawData[i] & 0xff));
        }
        return s.toString();
    }

    /**
     * プログラム種別を返します<br>
     * 
     * @return フラグが0x00なら{@link #KIND_BASIC}、それ以外は{@link #KIND_MACHINE}
     */
    public int getProgramKind() {
        // Only byte 20 decides the kind: zero means BASIC and any other value means machine code.
        return (rawData[20] == 0) ? KIND_BASIC : KIND_MACHINE;
    }

    /**
     * 開始アドレスを返します
     */
    public int getStartAddress() {
        return ((rawData[16] & 0xff) << 8) | (rawData[17] & 0xff);
    }

    /**
     * プログラム本体のバイト列を返します
     */
    public byte[] getBinaryData() {
        // The body length comes from the array size rather than the header. These match, because
        // the constructor sized rawData from the header's length.
        final byte[] data = new byte[rawData.length - HEADER_LENGTH - 1];
        System.arraycopy(rawData, HEADER_LENGTH, data, 0, data.length);
        return data;
    }

    /**
     * テープに記録されるバイト列(ヘッダ、プログラム本体、データのチェックサム)を返します
     */
    public byte[] getRawData() {
        // Returns the internal array itself, so changes made by the caller alter this program and
        // what save writes.
        return rawData;
    }

    /**
     * BASICプログラムのリストを返します<br>
     * 
     * 1行は行番号(2バイト、ビッグエンディアン)、テキスト、0x00です。
     * 残りのバイトで1行が完結しないところでリストは終わります。<br>
     * 
     * @return 1行ごとの文字列のVector
     */
    public Vector getBasicText() {
        final Vector lines = new Vector();
        final byte[] data = getBinaryData();
        int index = 0;
        // At least the two line-number bytes plus one more byte must remain, or the loop ends.
        while (index + 2 < data.length) {
            int end = index + 2;
            while ((end < data.length) && (data[end] != 0)) {
                end++;
            }
            // If no zero terminator appears before the end of the body, the last line is
            // incomplete and is dropped.
            if (end == data.length) {
                break;
            }
            final StringBuffer s = new StringBuffer();
            // The line number is written in decimal and followed by a space, so bytes 0x00 0x0A
            // followed by the text PRINT give "10 PRINT".
            s.append(((data[index] & 0xff) << 8) | (data[index + 1] & 0xff));
            s.append(' ');
            for (int i = index + 2; i < end; i++) {
                s.append((char) (data[i] & 0xff));
            }
            lines.add(s.toString());
            // Steps past the zero terminator to reach the next line's number.
            index = end + 1;
        }
        return lines;
    }

    /**
     * チェックサムが正しいかどうかを返します
     */
    public boolean isValid() {
        return errorStatus == 0;
    }

    /**
     * チェックサムエラーの状態を返します<br>
     * 
     * @return bit 0: ヘッダのチェックサムエラー, bit 1: データのチェックサムエラー
     */
    public int getErrorStatus() {
        return errorStatus;
    }
}
