/*
 * Checks the /rphud sync commands and how the auto-sync setting decides whether a profile sent by
 * the server is applied or only announced.
 */
package com.example.rankingplugin.fabrichud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProfileSyncTest {
    private static final String UNAVAILABLE = "このサーバーでは HUD プロフィール同期を利用できません。";
    private static final String APPLIED = "サーバー側プロフィールを適用しました";

    @Test
    void syncPushPullAndAutoCommands() {
        String push = Host.type("/rphud sync auto on", "join", "tick 30", "/rphud sync push");
        // With auto-sync off, a manual pull still applies the server profile and replaces the
        // local scale of 1.9.
        String pull = Host.type("/rphud scale ranking 1.9", "/rphud sync auto off", "/rphud sync pull", "tick");
        // On a server without the mod's channel, push and pull only print the unavailable notice
        // and send nothing.
        String vanilla = Host.type("join vanilla", "/rphud sync push", "/rphud sync pull");

        assertTrue(push.contains("server <- {\"type\":\"profile_push\",\"version\":\"1.2.0+26.1.2\",\"protocol\":1,\"reason\":\"manual_push\""), push);
        assertTrue(pull.contains("server <- {\"type\":\"profile_pull\""), pull);
        assertTrue(pull.contains(APPLIED), pull);
        assertEquals(1.0F, Host.widget("ranking").get("scale").getAsFloat());
        assertFalse(Host.layout().get("syncWithServer").getAsBoolean());
        assertTrue(vanilla.contains("[chat] [RP HUD] " + UNAVAILABLE), vanilla);
        assertFalse(vanilla.contains("server <-"), vanilla);
        assertFalse(vanilla.contains("送信しました") || vanilla.contains("取得を要求しました"), vanilla);
    }

    @Test
    void withAutoSyncOffTheServerProfileIsAnnouncedUnlessItAsksToApplyNow() {
        // With auto-sync off, the rejoin announces the stored profile and points to /rphud sync
        // pull instead of applying it.
        String announced = Host.type("join", "tick 30", "/rphud sync push", "/rphud sync auto off", "join", "tick");
        // applyNow makes the client apply this profile even though auto-sync is off, and the old
        // sidebar key in it is read as the ranking widget.
        String appliedNow = Host.type("server {\"type\":\"profile\",\"hasProfile\":true,\"applyNow\":true,\"preset\":\"server\","
                + "\"profile\":{\"sidebar\":{\"x\":77,\"y\":5,\"width\":120}}}", "tick");

        assertTrue(announced.contains("サーバー側プロフィールを受信しました。/rphud sync pull で適用できます。"), announced);
        assertFalse(announced.contains(APPLIED), announced);
        assertTrue(appliedNow.contains("[chat] [RP HUD] " + APPLIED + "."), appliedNow);
        assertEquals(77, Host.widget("ranking").get("x").getAsInt());
        assertEquals("server", Host.layout().get("lastPreset").getAsString());
        // Applying a profile sets the preset name from the message but leaves auto-sync off.
        assertFalse(Host.layout().get("syncWithServer").getAsBoolean());
    }
}
