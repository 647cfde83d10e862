package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's packet buffer: bytes written in order, then, once sent, read back in the same order. */
public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] bytes;
    private int readIndex;

    public void writeByte(int value) {
        written.write(value);
    }

    private byte[] sent() {
        if (bytes == null) {
            bytes = written.toByteArray();
        }
        return bytes;
    }

    public int readByte() {
        if (readIndex >= sent().length) {
            throw new IndexOutOfBoundsException("Read past the end of the packet");
        }
        return bytes[readIndex++] & 0xFF;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** The UTF-8 length as a VarInt, then the bytes. */
    public void writeUtf(String value) {
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        written.write(utf, 0, utf.length);
    }

    public String readUtf() {
        int length = readVarInt();
        if (readIndex + length > sent().length) {
            throw new IndexOutOfBoundsException("String runs past the end of the packet");
        }
        String value = new String(bytes, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return value;
    }
}
