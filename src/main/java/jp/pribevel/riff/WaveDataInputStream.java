/*
 * Serves the bytes of a RIFF file's data chunk as an InputStream, keeping its own read position
 * and mark over them. It also decodes unsigned bytes, offset 8-bit samples and little-endian 16-
 * and 32-bit values on top of read().
 */
package jp.pribevel.riff;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;

public class WaveDataInputStream extends FilterInputStream
{
    private DataChunk   data;
    private int         mark = 0;
    private int         position = 0;

    public WaveDataInputStream(RiffChunk riffChunk)
    {
        // No underlying stream is passed, so every read, skip and available call here is answered
        // from the data chunk instead.
        super(null);
        data = riffChunk.getDataChunk();
    }

    public int read() 
    {
        if (position == data.getLength()) {
            return -1;
        }
        // Masks to 0..255 so a byte never collides with the -1 end marker.
        return data.getByte(position++) & 0xFF;
    }

    public int read(byte[] b, int off, int len)
    {
        // A request that reaches or passes the end is cut to the bytes left; once the data is used
        // up the result is -1, as with read().
        if (len > 0 && position == data.getLength()) {
            return -1;
        }
        if (position+len >= data.getLength()) {
            len = data.getLength() - position;
        }
        for (int i=off; i<off+len; i++) {
            b[i] = (byte) data.getByte(position++);
        }
        return len;
    }

    public long skip(long n) throws IOException
    {
        if (position+n >= data.getLength()) {
            // Clamps the skip to the bytes left, so position never passes the end.
            n = data.getLength() - position;
        }
        position += (int) n;
        return n;
    }

    public int available()
    {
        return data.getLength() - position; 
    }

    public void close()
    {
    }

    public void mark(int readlimit)
    {
        // readlimit is ignored, so reset() returns to the mark however many bytes were read since.
        mark = position;
    }

    public void reset()
    {
        position = mark;
    }

    public boolean markSupported()
    {
        return true;
    }

    public int readUnsignedByte() throws EOFException 
    {
        int b;
        if ((b = read()) == -1) {
            throw new EOFException();
        }
        return b;
    }

    public byte readByte() throws EOFException 
    {
        int b;
        if ((b = read()) == -1) {
            throw new EOFException();
        }
        // Shifts by 128: 128 reads as 0, 0 as -128 and 255 as 127.
        return (byte) (b - 128);
    }

    public short readShort() throws EOFException 
    {
        int i1, i2;

        if ((i1 = read()) == -1) {
            throw new EOFException();
        }
        if ((i2 = read()) == -1) {
            throw new EOFException();
        }
        // Little-endian: bytes 0x34 then 0x12 give 0x1234, and 0xFF, 0xFF gives -1 after the cast.
        return (short) ((i1 & 0xFF) + ((i2 & 0xFF) << 8));
    }

    public int readInt() throws EOFException 
    {
        int i1, i2, i3, i4;
        // If the data ends partway, the bytes already read stay consumed when EOFException is
        // thrown.
        if ((i1 = read()) == -1) {
            throw new EOFException();
        }
        if ((i2 = read()) == -1) {
            throw new EOFException();
        }
        if ((i3 = read()) == -1) {
            throw new EOFException();
        }
        if ((i4 = read()) == -1) {
            throw new EOFException();
        }
        return  (i1 & 0xFF) +
                ((i2 & 0xFF) << 8) +
                ((i3 & 0xFF) << 16) +
                ((i4 & 0xFF) << 24);
    }
}
