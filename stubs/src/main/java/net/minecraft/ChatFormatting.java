// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
