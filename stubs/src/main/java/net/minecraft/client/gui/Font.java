// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.client.gui;

/** A fixed-width font: 6 pixels a visible character; a \u00a7 code and the character after it take none. */
public final class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        int visible = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
            } else {
                visible++;
            }
        }
        return visible * CHAR_WIDTH;
    }
}
