// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
// It implements the mod's accessor itself, in place of the Mixin weaving that Fabric Loader does at run time.
package net.minecraft.client.gui.components;

import com.example.rankingplugin.fabrichud.mixin.BossHealthOverlayAccessor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class BossHealthOverlay implements BossHealthOverlayAccessor {
    final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** Host: a boss bar the server shows. */
    public void add(LerpingBossEvent event) {
        events.put(event.getId(), event);
    }

    public void reset() {
        events.clear();
    }

    /** The vanilla boss bars, drawn as a marker line a bar. */
    public void extractRenderState(GuiGraphicsExtractor context) {
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            context.text(Minecraft.getInstance().font, "[vanilla boss bar] " + event.getName().getString(), 120, y, 0xFFFFFFFF);
            y += 19;
        }
    }

    @Override
    public Map<UUID, LerpingBossEvent> rankingplugin$getEvents() {
        return events;
    }
}
