/*
 * Writes values in a compact binary layout for XObjectInput to read back in the same order. Each
 * nullable value is a boolean presence flag and, only when present, its payload: a date as epoch
 * milliseconds, a string, class name or enum constant name as modified UTF-8, and a byte array as
 * an int length and its bytes. Ints, longs and booleans are written raw with no flag.
 */
package com.evtavan.xtrip.common.util;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Wrapper class around a DataOutputStream.
 */
public class XObjectOutput implements Closeable {
    private final DataOutputStream dos;

    public XObjectOutput(OutputStream out) {
        this.dos = new DataOutputStream(out);
    }


    public void writeDate(Date value) throws IOException {
        if (value != null) {
            dos.writeBoolean(true);
            dos.writeLong(value.getTime());
        } else {
            dos.writeBoolean(false);
        }
    }

    public void writeString(String value) throws IOException {
        if (value != null) {
            dos.writeBoolean(true);
            // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
            dos.writeUTF(value);
        } else {
            dos.writeBoolean(false);
        }
    }

    public void writeClass(Class<?> value) throws IOException {
        if (value != null) {
            dos.writeBoolean(true);
            // Only the class name is stored, so reading it back needs that class loadable by
            // Class.forName.
            dos.writeUTF(value.getName());
        } else {
            dos.writeBoolean(false);
        }
    }

    public void writeEnum(Enum<? extends Enum<?>> value) throws IOException {
        if (value != null) {
            dos.writeBoolean(true);
            dos.writeUTF(value.name());
        } else {
            dos.writeBoolean(false);
        }
    }

    public void writeInt(int value) throws IOException {
        dos.writeInt(value);
    }

    public void writeLong(long value) throws IOException {
        dos.writeLong(value);
    }

    public void writeByteArray(byte[] value) throws IOException {
        if (value != null) {
            dos.writeBoolean(true);
            dos.writeInt(value.length);
            dos.write(value);
        } else {
            dos.writeBoolean(false);
        }
    }

    public void writeBoolean(boolean value) throws IOException{
        dos.writeBoolean(value);
    }

    @Override
    public void close() throws IOException {
        // Closing also closes the wrapped output stream.
        dos.close();
    }
}
