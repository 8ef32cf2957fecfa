// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A packet buffer over plain bytes: written by an encoder, then read back from the start by a decoder. */
public class FriendlyByteBuf {
    private ByteBuffer bytes = ByteBuffer.allocate(256);
    private int readerIndex;

    private ByteBuffer forWrite(int size) {
        if (bytes.remaining() < size) {
            ByteBuffer bigger = ByteBuffer.allocate((bytes.capacity() + size) * 2);
            bigger.put(bytes.flip());
            bytes = bigger;
        }
        return bytes;
    }

    private int forRead(int size) {
        if (readerIndex + size > bytes.position()) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + size + ") exceeds writerIndex(" + bytes.position() + ")");
        }
        readerIndex += size;
        return readerIndex - size;
    }

    public FriendlyByteBuf writeFloat(float value) {
        forWrite(4).putFloat(value);
        return this;
    }

    public float readFloat() {
        return bytes.getFloat(forRead(4));
    }

    public FriendlyByteBuf writeInt(int value) {
        forWrite(4).putInt(value);
        return this;
    }

    public int readInt() {
        return bytes.getInt(forRead(4));
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        forWrite(1).put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return bytes.get(forRead(1)) != 0;
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            // Real Minecraft throws EncoderException here.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        // The length is a fixed four-byte int; real Minecraft writes a VarInt.
        writeInt(utf.length);
        forWrite(utf.length).put(utf);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readInt();
        String value = new String(bytes.array(), forRead(length), length, StandardCharsets.UTF_8);
        // Real Minecraft throws DecoderException, after first rejecting a negative or oversized
        // byte length.
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
