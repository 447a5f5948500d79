/*
 * Carries a HUD state snapshot from server to client as one UTF-8 JSON string under the
 * "rankingplugin:fabric_hud_state" identifier.
 */
package com.example.rankingplugin.fabrichud;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HudSnapshotPayload(String json) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("rankingplugin", "fabric_hud_state");
    public static final CustomPacketPayload.Type<HudSnapshotPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * Encodes and decodes only the json component, reading it through the record accessor and
     * rebuilding with the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HudSnapshotPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            HudSnapshotPayload::json,
            HudSnapshotPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
