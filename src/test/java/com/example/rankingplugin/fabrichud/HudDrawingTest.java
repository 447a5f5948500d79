/*
 * Sends server messages and boss bars to the mod while joined and checks the draw calls in frame
 * dumps: text positions, colours, wrapping, and which vanilla HUD parts are hidden.
 */
package com.example.rankingplugin.fabrichud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HudDrawingTest {
    /**
     * Two boards: a titled score board and an untitled stats board whose single line is too long
     * for one row.
     */
    private static final String BOARDS = "server {\"boards\":[{\"key\":\"score\",\"title\":\"Score Ranking\",\"lines\":[\"1. Alice 1,200\",\"2. Bob 900\"]},"
            + "{\"key\":\"stats\",\"lines\":[\"Coins 12345 / Kills 67 / Deaths 8 / Streak 3 / Rank Gold\"]}]}";
    private static final String VANILLA_SIDEBAR = "[vanilla sidebar]";
    private static final String VANILLA_BOSS = "[vanilla boss bar] Test";

    @BeforeEach
    void joinWithDefaultLayout() {
        // Removes boss bars, leaves, resets to the default preset and rejoins, so each test starts
        // connected with no boards or bars left over from earlier tests.
        Host.type("boss clear", "leave", "/rphud preset default", "join");
    }

    @Test
    void snapshotBoardsAreDrawnWithRankingSplitAndLongLinesWrapped() {
        String frame = Host.type(BOARDS, "frame");

        assertTrue(frame.contains("text 14,27 #FFFFFFFF Score Ranking"), frame);
        // Ranking lines split at the score: the name is drawn at the left edge and the score is
        // right-aligned in the accent colour.
        assertTrue(frame.contains("text 14,42 #FFFFFFFF 1. Alice\n  text 138,42 #FFF6E04E 1,200"), frame);
        assertTrue(frame.contains("text 14,159 #FFFFFFFF Player Status"), frame);
        // The untitled stats board gets the heading Player Status, and its line breaks after
        // Deaths 8 with the rest drawn 10 pixels lower.
        assertTrue(frame.contains("text 14,174 #FFFFFFFF Coins 12345 / Kills 67 / Deaths 8\n  text 14,184 #FFFFFFFF  / Streak 3 / Rank Gold"), frame);
    }

    @Test
    void rankingNameAndScoreKeepTheirOwnSectionColours() {
        String frame = Host.type("server {\"title\":\"Top\",\"lines\":[\"1. Alice \u00a7c1,200\",\"\u00a7a2. Bob \u00a7e900\"]}", "frame");

        assertTrue(frame.contains("text 14,27 #FFFFFFFF Top"), frame);
        assertTrue(frame.contains("text 14,42 #FFFFFFFF 1. Alice\n  text 138,42 #FFFF5555 1,200"), frame);
        // Bob's 900 starts at 150 rather than 138 because it is narrower and both scores end at
        // the same right edge.
        assertTrue(frame.contains("text 14,52 #FF55FF55 2. Bob\n  text 150,52 #FFFFFF55 900"), frame);
    }

    @Test
    void aWrappedRemainderStartsInTheColourActiveWhereTheLineBroke() {
        String frame = Host.type("server {\"boards\":[{\"key\":\"stats\",\"lines\":[\"\u00a7aCoins 12345 / Kills 67 / Deaths 8\u00a7cxy\"]}]}",
                "boss 1 RED \u00a7a" + "x".repeat(39) + " 8\u00a7cyy", "frame");

        // Both remainders begin with §a, the colour that was active at the break, and keep their
        // own §c change.
        assertTrue(frame.contains("text 14,184 #FFFFFFFF \u00a7a8\u00a7cxy"), frame);
        assertTrue(frame.contains("text 400,88 #FFFFFFFF \u00a7a8\u00a7cyy"), frame);
    }

    @Test
    void aMessageThatIsNotAJsonObjectLeavesTheBoardsAlone() {
        String frame = Host.type(BOARDS, "server [1]", "server not json", "frame");

        assertTrue(frame.contains("1. Alice"), frame);
    }

    @Test
    void bossBarsAreDrawnInTheModWidgetWithProgressInTheBarColour() {
        String frame = Host.type("boss 0.5 RED Test", "frame");

        assertTrue(frame.contains("text 400,78 #FFFFFFFF Test"), frame);
        // The track spans 400 to 648, which is 248 pixels, and progress 0.5 fills 124 of them,
        // ending at 524.
        assertTrue(frame.contains("fill 400,91..648,95 #D12A2A2A\n  fill 400,91..524,95 #EBFF5A5A"), frame);
    }

    @Test
    void longBossTitlesWrapToFourLinesAndAtMostFourBarsShow() {
        String frame = Host.type("boss 1 PURPLE The Ancient Dragon of the Northern Wastes has awakened and every player on the server"
                        + " must gather at the castle gate before the timer runs out or the realm will fall into eternal darkness",
                "boss 0.1 BLUE B2", "boss 0.2 GREEN B3", "boss 0.3 PINK B4", "boss 0.4 WHITE B5", "frame");

        // Title lines start at y 78 and step by 10, so y 108 is the fourth line, and the bar fill
        // is drawn right after it.
        assertTrue(frame.contains("text 400,108 #FFFFFFFF before the timer runs out or the realm\n  fill"), frame);
        assertTrue(frame.contains("#FFFFFFFF B4"), frame);
        // Only the first four bars are drawn, so B5 is dropped.
        assertFalse(frame.contains("#FFFFFFFF B5"), frame);
    }

    @Test
    void vanillaSidebarAndBossBarsHideOnlyWhileSetAndTheServerSupportsTheHud() {
        String hidden = Host.type(BOARDS, "boss 0.5 RED Test", "frame");
        String sidebarShown = Host.type("/rphud vanilla sidebar off", "frame");
        // A vanilla join reaches a server without the mod's support, so both vanilla parts show
        // even though the hide flags are on.
        String vanillaServer = Host.type("/rphud vanilla sidebar on", "join vanilla", "frame");

        assertTrue(hidden.contains("1. Alice"), hidden);
        assertFalse(hidden.contains(VANILLA_SIDEBAR) || hidden.contains(VANILLA_BOSS), hidden);
        assertTrue(sidebarShown.contains(VANILLA_SIDEBAR) && !sidebarShown.contains(VANILLA_BOSS), sidebarShown);
        assertTrue(vanillaServer.contains(VANILLA_SIDEBAR) && vanillaServer.contains(VANILLA_BOSS), vanillaServer);
    }

    @Test
    void leavingClearsTheBoardsAndTheConnectedState() {
        Host.type(BOARDS, "tick");
        String out = Host.type("leave", "/rphud", "join vanilla", "frame");

        assertTrue(out.contains("server=offline"), out);
        assertFalse(out.contains("Alice"), out);
    }
}
