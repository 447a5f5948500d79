/*
 * Follows the profile exchange on join: a hello, then a one-time seed upload to a server that has
 * no profile, then later pushes that wait a while after each change.
 */
package com.example.rankingplugin.fabrichud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProfileSeedTest {
    @Test
    void helloOnJoinSeedsAnEmptyServerOnceAndChangesArePushedAfterADelay() {
        String joined = Host.type("join", "tick 2");
        String changed = Host.type("/rphud scale ranking 1.5", "tick");
        // The scale change pushed nothing on the next tick, only within the following 30 ticks,
        // with the command name as the reason.
        String pushed = Host.type("tick 30");
        String rejoined = Host.type("/rphud scale ranking 1.1", "join", "tick 30");

        assertTrue(joined.contains("server <- {\"type\":\"hello\",\"version\":\"1.2.0+26.1.2\",\"protocol\":1}"), joined);
        assertTrue(joined.contains("サーバー側プロフィールが未登録のため、現在の HUD 設定をアップロードします。"), joined);
        assertTrue(joined.contains("\"type\":\"profile_push\",\"version\":\"1.2.0+26.1.2\",\"protocol\":1,\"reason\":\"seed\""), joined);
        assertFalse(changed.contains("profile_push"), changed);
        assertTrue(pushed.contains("\"reason\":\"scale\""), pushed);
        assertTrue(rejoined.contains("サーバー側プロフィールを適用しました ("), rejoined);
        assertFalse(rejoined.contains("\"reason\":\"seed\""), rejoined);
        // Rejoining applied the server profile, so the local 1.1 gave way to the pushed 1.5, and
        // no second seed was sent.
        assertEquals(1.5F, Host.widget("ranking").get("scale").getAsFloat());
    }
}
