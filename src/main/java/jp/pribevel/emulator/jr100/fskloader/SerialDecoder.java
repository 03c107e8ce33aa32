/*
 * Converts between bytes and asynchronous serial frames held in a BitSet. decode takes one bit per
 * sample, finds a long run of set samples and then samples each frame's data bits; the carrier and
 * sampling frequencies give how many samples one bit lasts. encode writes one bit per serial bit,
 * not per sample.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;

public class SerialDecoder {

    private double fcarrier;
    private double fsampling;
    private int start_bit;
    private int stop_bit;
    
    public SerialDecoder(double fc, double fs, int start, int stop) {
        fcarrier = fc;
        fsampling = fs;
        start_bit = start;
        stop_bit = stop;
    }

    /**
     * Leaves the frequencies and bit counts at zero.
     */
    public SerialDecoder() {
    }

    /**
     * Returns the first falling edge (set bit followed by clear bit) after index, or -1. Searching
     * stops at length(), the last set bit.
     */
    private int detectStartBit(BitSet bits, int index) {
        for (int i = index + 1; i < bits.length(); i++)
            if (bits.get(i - 1) && !bits.get(i))
                return i;
        return -1;
    }

    /**
     * Returns the index of the 3001st consecutive set sample, or -1.
     */
    private int detectPlateau(BitSet bits, int index) {
        int counter = 0;

        for (int i = index; i < bits.size(); i++) {
            if (bits.get(i))
                counter++;
            else
                counter = 0;
            if (counter > 3000)
                return i;
        }
        return -1;
    }

    /**
     * Example: fc 1200 and fs 44100 give 1.5 bits = 55 samples and 1 bit = 36 samples; the
     * truncation adds up across a frame.
     */
    private int bitCountToSampleCount(double nbit) {
        return (int)(nbit / fcarrier * fsampling);
    }

    public byte[] decode(BitSet bits) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int index = 0;

        if ((index = detectPlateau(bits, 0)) == -1)
            return null;
        while (index < bits.size()
               && (index = detectStartBit(bits, index)) != -1) {
            // Moves half a bit past the start bits, to the middle of the first data bit.
            index += bitCountToSampleCount(start_bit + 0.5);
            if (index >= bits.size())
                break;
            int value = 0;
            for (int i = 0; i < 8 && index < bits.size(); i++) {
                // Each sample is put into bit 8 and shifted down, so the first bit sampled ends as
                // bit 0: data arrive least significant bit first.
                value |= bits.get(index) ? 0x100 : 0;
                value >>= 1;
		index += bitCountToSampleCount(1.0);
            }
            // Stop bits are not checked; the next search starts from here.
            out.write(value);
        }
        return out.toByteArray();
    }

    /**
     * Leaves start_bit clear positions, writes the data bits least significant first, then
     * stop_bit set positions. Returns the next free index.
     */
    private int encodeByte(BitSet b, int index, byte v) {
	/* start bits stay cleared */
	for (int i = 0; i < start_bit; i++)
	    index++;

	b.set(index++, (v & 0x01) != 0);
	b.set(index++, (v & 0x02) != 0);
	b.set(index++, (v & 0x04) != 0);
	b.set(index++, (v & 0x08) != 0);
	b.set(index++, (v & 0x10) != 0);
	b.set(index++, (v & 0x20) != 0);
	b.set(index++, (v & 0x40) != 0);
	b.set(index++, (v & 0x80) != 0);

	for (int i = 0; i < stop_bit; i++)
	    b.set(index++);

	return index;
    }

    public BitSet encode(JR100Program p) {
	BitSet b = new BitSet();
	int index = 0;

	b.set(index++);

	/* 28 groups of eight set bits, each followed by one cleared bit */
	for (int i = 0; i < 28; i++) {
	    for (int j = 0; j < 8; j++)
		b.set(index++);
	    index++;
	}

	/* run of set bits before the data */
	for (int i = 0; i < 3828; i++)
	    b.set(index++);

	byte[] data = p.getRawData();
	for (int i = 0; i < data.length; i++) {

	    /* run of set bits inserted before byte 33 */
	    if (i == 33)
		for (int j = 0; j < 255; j++)
		    b.set(index++);

	    index = encodeByte(b, index, data[i]);
	}

	return b;
    }
}
