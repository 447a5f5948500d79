// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Records each draw of a frame as a line of text, so the frame can be printed. */
public class GuiGraphicsExtractor {
    private final List<String> draws = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        draws.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        draws.add(String.format("outline %d,%d %dx%d #%08X", x, y, width, height, color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        draws.add(String.format("text %d,%d #%08X %s", x, y, color, text));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public List<String> draws() {
        return draws;
    }
}
