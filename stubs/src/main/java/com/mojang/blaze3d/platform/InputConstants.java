// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_H = 72;
    public static final int KEY_ESCAPE = 256;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
