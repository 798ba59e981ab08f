/*
 * Reads values in the binary layout XObjectOutput writes: nullable values start with a boolean
 * presence flag followed by the payload, while int, long and boolean are raw. Reads must follow
 * the same order and types as the writes, since the stream holds no markers of where a value
 * starts.
 */
package com.evtavan.xtrip.common.util;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Wrapper class around a DataInputStream.
 */
public class XObjectInput implements Closeable {
    private final DataInputStream dis;

    public XObjectInput(InputStream in) {
        this.dis = new DataInputStream(in);
    }


    public Date readDate() throws IOException {
        if (!dis.readBoolean()) {
            return null;
        }
        return new Date(dis.readLong());
    }

    public String readString() throws IOException {
        if (!dis.readBoolean()) {
            return null;
        }
        return dis.readUTF();
    }

    public <T> Class<T> readClass() throws ClassNotFoundException, IOException {
        if (!dis.readBoolean()) {
            return null;
        }
        // A stored name with no matching class throws ClassNotFoundException.
        return (Class<T>) Class.forName(dis.readUTF());
    }

    public <T extends Enum<T>> T readEnum(Class<T> clazz) throws IOException {
        if (!dis.readBoolean()) {
            return null;
        }
        // An unknown constant name makes Enum.valueOf throw IllegalArgumentException.
        return Enum.valueOf(clazz, dis.readUTF());
    }

    public int readInt() throws IOException {
        return dis.readInt();
    }

    public long readLong() throws IOException {
        return dis.readLong();
    }

    public byte[] readByteArray() throws IOException {
        if (!dis.readBoolean()) {
            return null;
        }
        // The length prefix sizes the buffer; readFully throws EOFException if the stream ends
        // before that many bytes.
        int length = dis.readInt();
        byte[] data = new byte[length];
        dis.readFully(data);
        return data;
    }

    public boolean readBoolean() throws IOException {
        return dis.readBoolean();
    }

    @Override
    public void close() throws IOException {
        dis.close();
    }
}
