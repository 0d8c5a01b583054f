/*
 * Identifies a message by node id, a MMddHHmmss timestamp and a serial, each sent as a 4-byte
 * big-endian unsigned integer. write and read handle the three parts in the same order, and equals
 * and hashCode both use all three. toString zero-pads each part to 10 digits and joins them.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.galnenia.sms.SmsException;

public class SequenceNumber {
    /**
     * Yields at most 10 digits; the largest, 1231235959, fits below the unsigned 32-bit limit
     * 4294967295.
     */
    private static final String FORMART = "MMddHHmmss";

    private long nodeId;
    private long time;
    private long serial;

    /**
     * Used only by read, which fills the fields directly from the stream.
     */
    private SequenceNumber() {
    }

    public SequenceNumber(long nodeId, long time, long serial) {
        this.nodeId = nodeId;
        this.time = time;
        this.serial = serial;
    }

    public SequenceNumber(long nodeId, long serial) {
        this.nodeId = nodeId;
        this.serial = serial;
        // parseLong drops a leading zero from months before October; toString pads it back.
        this.time = Long.parseLong(new SimpleDateFormat(FORMART).format(new Date()));
    }

    public long getNodeId() {
        return nodeId;
    }

    public long getTime() {
        return time;
    }

    public long getSerial() {
        return serial;
    }

    public void write(DataOutputStream out) throws IOException, SmsException {
        writeUnSignedInt(out, nodeId);
        writeUnSignedInt(out, time);
        writeUnSignedInt(out, serial);
    }

    private static void writeUnSignedInt(DataOutputStream out, long v) throws IOException {
        // Only the low 32 bits are written; for example 0x100000001 goes out as 1.
        out.write((int) ((v & 0xFF000000L) >> 24));
        out.write((int) ((v & 0x00FF0000L) >> 16));
        out.write((int) ((v & 0x0000FF00L) >> 8));
        out.write((int) ((v & 0x000000FFL)));
    }

    public static SequenceNumber read(DataInputStream in) throws IOException, SmsException {
        SequenceNumber sequenceNumber = new SequenceNumber();
        sequenceNumber.nodeId = readUnSignedInt(in);
        sequenceNumber.time = readUnSignedInt(in);
        sequenceNumber.serial = readUnSignedInt(in);
        return sequenceNumber;
    }

    private static long readUnSignedInt(DataInputStream in) throws IOException {
        long ch1 = in.read();
        long ch2 = in.read();
        long ch3 = in.read();
        long ch4 = in.read();
        // read returns -1 at end of stream, so any missing byte makes the OR negative.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // ch4 needs no mask because read returns 0 to 255 when it does not hit the end.
        return ((ch1 & 0xFF) << 24) | ((ch2 & 0xFF) << 16) | ((ch3 & 0xFF) << 8) | ch4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SequenceNumber)) return false;

        SequenceNumber that = (SequenceNumber) o;

        return nodeId == that.nodeId && serial == that.serial && time == that.time;

    }

    @Override
    public int hashCode() {
        // Folds each long the same way Long.hashCode does, keeping it consistent with equals.
        int result = (int) (nodeId ^ (nodeId >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (int) (serial ^ (serial >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return toString(nodeId) + toString(time) + toString(serial);
    }

    private String toString(long i) {
        String s = Long.toString(i);
        // For example, 315143005 becomes "0315143005"; values over 10 digits are left unpadded and
        // untruncated.
        while (s.length() < 10) {
            s = "0" + s;
        }
        return s;
    }
}
