// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.network;

import java.util.Arrays;

/** A growable byte buffer: written at its end, read from its start. */
public final class RegistryFriendlyByteBuf {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public RegistryFriendlyByteBuf(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    public void writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(16, bytes.length * 2));
        }
        bytes[writerIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("No more bytes to read");
        }
        return bytes[readerIndex++];
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }
}
