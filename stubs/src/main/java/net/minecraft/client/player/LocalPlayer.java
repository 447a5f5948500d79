// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class LocalPlayer {
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().show("[chat] " + message.getString());
    }
}
