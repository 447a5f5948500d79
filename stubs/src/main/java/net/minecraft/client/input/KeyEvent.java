// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
