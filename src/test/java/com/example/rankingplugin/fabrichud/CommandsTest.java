/*
 * Drives the /rphud chat commands through Host and checks both the chat replies and the layout
 * JSON written to the game directory. Host keeps one running mod for every test in the class, so
 * each test resets itself to the same offline, default state before it runs.
 */
package com.example.rankingplugin.fabrichud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    @BeforeEach
    void offlineWithDefaultLayout() {
        // Host shares one mod instance, so each test first disconnects and reapplies the default
        // preset to undo what earlier tests changed.
        Host.type("leave", "/rphud preset default");
    }

    @Test
    void statusShowsPresetAutoSyncAndServerState() {
        String offline = Host.type("/rphud show");
        // /rphud with no subcommand answers the same way as /rphud show.
        String connected = Host.type("join", "tick", "/rphud");

        assertTrue(offline.contains("[chat] HUD status: preset=default, auto-sync ON, server=offline"), offline);
        assertTrue(connected.contains("[chat] HUD status: preset=default, auto-sync ON, server=connected"), connected);
    }

    @Test
    void presetReplacesTheLayout() {
        String out = Host.type("/rphud preset compact");

        assertTrue(out.contains("[chat] HUD プリセットを compact に変更しました。"), out);
        assertEquals("compact", Host.layout().get("lastPreset").getAsString());
        assertEquals(6, Host.widget("ranking").get("x").getAsInt());
        assertEquals(156, Host.widget("ranking").get("width").getAsInt());
    }

    @Test
    void toggleSwitchesAWidgetAndSidebarMeansRanking() {
        // sidebar is accepted as a name for the ranking widget, so the reply names the Score
        // Ranking HUD.
        String out = Host.type("/rphud toggle sidebar", "/rphud toggle boss");

        assertTrue(out.contains("[chat] Score Ranking HUD を OFF にしました。"), out);
        assertFalse(Host.widget("ranking").get("enabled").getAsBoolean());
        assertFalse(Host.widget("bossBars").get("enabled").getAsBoolean());
        assertTrue(Host.widget("status").get("enabled").getAsBoolean());
        // Changing one widget by hand marks the layout as custom instead of keeping the default
        // preset name.
        assertEquals("custom", Host.layout().get("lastPreset").getAsString());
    }

    @Test
    void vanillaCommandSetsOnlyItsOwnFlag() {
        String out = Host.type("/rphud vanilla boss off");

        assertTrue(out.contains("[chat] バニラ Boss HUD の非表示を OFF にしました。"), out);
        assertFalse(Host.layout().get("hideVanillaBossBars").getAsBoolean());
        assertTrue(Host.layout().get("hideVanillaSidebar").getAsBoolean());
    }

    @Test
    void opacityScaleAndSpacingAreSetWithinTheirBounds() {
        // The last command asks for scale 2.5, which is out of range: it is refused with an error
        // and the scale stays at the 1.5 set by the command before it.
        String out = Host.type("/rphud opacity guild 0.5", "/rphud scale status 1.5", "/rphud spacing boss 1.2", "/rphud scale status 2.5");

        assertEquals(0.5F, Host.widget("guild").get("opacity").getAsFloat());
        assertEquals(1.2F, Host.widget("bossBars").get("lineSpacing").getAsFloat());
        assertEquals(1.5F, Host.widget("status").get("scale").getAsFloat());
        assertTrue(out.contains("[chat] Status HUD のスケールを 150% にしました。"), out);
        assertTrue(out.contains("[error] "), out);
    }

    @Test
    void colourTakesRrggbbAndRefusesABadHex() {
        String out = Host.type("/rphud color season accent ffaa33", "/rphud color season text GGGGGG");

        assertTrue(out.contains("[chat] Season HUD の accent 色を #FFAA33 にしました。"), out);
        assertTrue(out.contains("[error] 色は RRGGBB 形式で指定してください。例: FFAA33"), out);
        // The accepted hex is stored as an int, and the refused GGGGGG leaves the text colour at
        // white, 0xFFFFFF.
        assertEquals(0xFFAA33, Host.widget("season").get("accentColor").getAsInt());
        assertEquals(0xFFFFFF, Host.widget("season").get("textColor").getAsInt());
    }
}
