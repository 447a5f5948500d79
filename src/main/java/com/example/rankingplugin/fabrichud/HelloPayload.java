/*
 * Carries a single JSON string as a custom network payload on the rankingplugin:fabric_hud
 * channel, with TYPE tying the payload to that identifier and CODEC reading and writing its one
 * field.
 */
package com.example.rankingplugin.fabrichud;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HelloPayload(String json) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("rankingplugin", "fabric_hud");
    public static final Type<HelloPayload> TYPE = new Type<>(ID);
    /**
     * The composite writes json as one UTF-8 string and rebuilds the record through its canonical
     * constructor when reading.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HelloPayload> CODEC = 
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, HelloPayload::json,
            HelloPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
