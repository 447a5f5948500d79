// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

public final class Gui {
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    /** The vanilla scoreboard sidebar, drawn as a marker while connected to a server. */
    public void extractScoreboardSidebar(GuiGraphicsExtractor context) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            context.text(minecraft.font, "[vanilla sidebar]", 360, 120, 0xFFFFFFFF);
        }
    }
}
