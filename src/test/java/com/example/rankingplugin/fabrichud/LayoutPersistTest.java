/*
 * Writes an old layout file with only a sidebar widget and out-of-range values, starts the mod,
 * and checks that the saved file comes back migrated, clamped and completed.
 */
package com.example.rankingplugin.fabrichud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LayoutPersistTest {
    @Test
    void anOldSidebarOnlyFileIsMigratedToRankingAndClampedAtStartAndABrokenFileIsNotOverwritten() throws IOException {
        // The file has to exist before the first Host.type call starts the mod in this JVM.
        Files.createDirectories(Host.LAYOUT.getParent());
        Files.writeString(Host.LAYOUT, "{\"lastPreset\":\"mine\",\"status\":null,\"sidebar\":{\"x\":40,\"y\":-5,\"width\":10,"
                + "\"scale\":9,\"opacity\":0.01,\"lineSpacing\":5,\"accentColor\":-1,\"enabled\":true}}");

        String out = Host.type("/rphud", "/rphud toggle season");

        assertTrue(out.contains("HUD status: preset=mine,"), out);
        JsonObject ranking = Host.widget("ranking");
        // Each field is brought into range: y -5 becomes 0, width 10 becomes 96, scale 9 becomes
        // 2.0, opacity 0.01 becomes 0.15 and line spacing 5 becomes 1.8, while an accent of -1 is
        // replaced by white.
        assertEquals(40, ranking.get("x").getAsInt());
        assertEquals(0, ranking.get("y").getAsInt());
        assertEquals(96, ranking.get("width").getAsInt());
        assertEquals(2.0F, ranking.get("scale").getAsFloat());
        assertEquals(0.15F, ranking.get("opacity").getAsFloat());
        assertEquals(1.8F, ranking.get("lineSpacing").getAsFloat());
        assertEquals(0xFFFFFF, ranking.get("accentColor").getAsInt());
        // The migrated widget is also written back under the old sidebar key.
        assertEquals(ranking, Host.widget("sidebar"));
        assertEquals(156, Host.widget("status").get("y").getAsInt());

        // A file cut short is read at the next start, which falls back to the defaults and leaves it as it is
        Files.writeString(Host.LAYOUT, "{\"ranking\":{\"x\":40,");
        assertEquals("default", HudLayoutConfig.load().lastPreset);
        assertEquals("{\"ranking\":{\"x\":40,", Files.readString(Host.LAYOUT));
    }
}
