// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public final class LerpingBossEvent extends BossEvent {
    private final UUID id;
    private final Component name;
    private final float progress;
    private final BossBarColor color;

    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color) {
        this.id = id;
        this.name = name;
        this.progress = progress;
        this.color = color;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    public BossBarColor getColor() {
        return color;
    }
}
