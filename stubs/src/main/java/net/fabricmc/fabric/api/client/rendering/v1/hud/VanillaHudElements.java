// Stand-in for Fabric API (not served by any registry here): only what the mod and the launcher call.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier BOSS_BAR = Identifier.fromNamespaceAndPath("minecraft", "boss_bar");
    public static final Identifier SCOREBOARD = Identifier.fromNamespaceAndPath("minecraft", "scoreboard");

    private VanillaHudElements() {
    }
}
