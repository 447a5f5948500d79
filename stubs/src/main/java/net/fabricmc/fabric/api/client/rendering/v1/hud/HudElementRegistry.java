// Stand-in for Fabric API (not served by any registry here): only what the mod and the launcher call.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** HUD elements in drawing order, starting with the vanilla ones the mod names. */
public final class HudElementRegistry {
    /**
     * Only the boss bar and scoreboard exist, in that order; Fabric API's registry holds every
     * vanilla HUD element, so attaching after another vanilla id throws here but not there.
     */
    private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.BOSS_BAR, VanillaHudElements.SCOREBOARD));
    private static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>(Map.of(
            VanillaHudElements.BOSS_BAR, (context, delta) -> Minecraft.getInstance().gui.getBossOverlay().extractRenderState(context),
            VanillaHudElements.SCOREBOARD, (context, delta) -> Minecraft.getInstance().gui.extractScoreboardSidebar(context)
    ));

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier before, Identifier id, HudElement element) {
        int index = ORDER.indexOf(before);
        if (index < 0 || ELEMENTS.containsKey(id)) {
            throw new IllegalArgumentException("Cannot attach " + id + " after " + before);
        }
        ORDER.add(index + 1, id);
        ELEMENTS.put(id, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement original = ELEMENTS.get(id);
        if (original == null) {
            throw new IllegalArgumentException("No HUD element " + id);
        }
        ELEMENTS.put(id, replacer.apply(original));
    }

    /** Host: draws every element in order. */
    public static void extractAll(GuiGraphicsExtractor context, DeltaTracker deltaTracker) {
        for (Identifier id : ORDER) {
            ELEMENTS.get(id).extractRenderState(context, deltaTracker);
        }
    }
}
