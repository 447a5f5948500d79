/*
 * Checks that the first command boots the mod through its client entrypoint, which logs its id and
 * version, answers /rphud while offline and writes a default layout file.
 */
package com.example.rankingplugin.fabrichud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    @Test
    void bootsThroughTheClientEntrypointCreatesTheConfigAndAnswersRphud() {
        String out = Host.type("/rphud");

        assertTrue(out.contains("Loaded rankingplugin_fabric_hud 1.2.0+26.1.2"), out);
        assertTrue(out.contains("[chat] HUD status: preset=default, auto-sync ON, server=offline"), out);
        assertEquals("default", Host.layout().get("lastPreset").getAsString());
    }
}
