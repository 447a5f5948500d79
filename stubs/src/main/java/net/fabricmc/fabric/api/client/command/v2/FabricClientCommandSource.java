// Stand-in for Fabric API (not served by any registry here): only what the mod and the launcher call.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The source of a client command: its answers go to the chat. */
public final class FabricClientCommandSource {
    public void sendFeedback(Component message) {
        Minecraft.getInstance().show("[chat] " + message.getString());
    }

    public void sendError(Component message) {
        Minecraft.getInstance().show("[error] " + message.getString());
    }
}
