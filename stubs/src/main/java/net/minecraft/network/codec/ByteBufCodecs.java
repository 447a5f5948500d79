// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    /** A VarInt byte count, then the UTF-8 bytes. */
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(RegistryFriendlyByteBuf buffer) {
            int length = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) {
                    throw new IllegalArgumentException("VarInt too big");
                }
                byte next = buffer.readByte();
                length |= (next & 0x7F) << shift;
                if ((next & 0x80) == 0) {
                    break;
                }
            }
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = buffer.readByte();
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            while ((length & ~0x7F) != 0) {
                buffer.writeByte((length & 0x7F) | 0x80);
                length >>>= 7;
            }
            buffer.writeByte(length);
            for (byte b : bytes) {
                buffer.writeByte(b);
            }
        }
    };

    private ByteBufCodecs() {
    }
}
