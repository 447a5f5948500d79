/*
 * Opens the HUD editor with the H key or /rphud editor, clicks and drags at screen coordinates,
 * and checks both the saved layout and the text drawn in frame dumps.
 */
package com.example.rankingplugin.fabrichud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class EditorTest {
    /**
     * Whether a frame dump contains this title shows whether the editor is open.
     */
    private static final String EDITOR_TITLE = "RankingPlugin HUD Editor";

    @Test
    void editorButtonsAndDragChangeTheSavedLayoutAndHOrEscapeClosesIt() {
        String opened = Host.type("join", "key H", "frame");
        // Scale + for the selected ranking widget, then select Boss and drag its frame from outside the panel
        Host.type("click 100 86", "click 340 42", "drag 500 80 600 300");
        // One Scale + click raised the ranking scale to 1.05, and the delta lets the float compare
        // absorb rounding.
        assertEquals(1.05F, Host.widget("ranking").get("scale").getAsFloat(), 0.001F);
        // Dragging from 500,80 to 600,300 moves the Boss widget 100 pixels right and 220 pixels
        // down.
        assertEquals(494, Host.widget("bossBars").get("x").getAsInt());
        assertEquals(292, Host.widget("bossBars").get("y").getAsInt());
        String vanillaHide = Host.type("click 140 64", "frame");
        assertFalse(Host.layout().get("hideVanillaBossBars").getAsBoolean());
        String closedByH = Host.type("key H", "frame");
        String closedByEscape = Host.type("/rphud editor", "click 100 218", "key ESCAPE", "frame");

        assertTrue(opened.contains(EDITOR_TITLE) && opened.contains("text 100,86 #FFFFFFFF Scale +"), opened);
        assertTrue(vanillaHide.contains("バニラ非表示: OFF"), vanillaHide);
        assertFalse(closedByH.contains(EDITOR_TITLE), closedByH);
        assertTrue(closedByEscape.contains("[chat] HUD エディタを開きました。"), closedByEscape);
        assertFalse(closedByEscape.contains(EDITOR_TITLE), closedByEscape);
        assertEquals("compact", Host.layout().get("lastPreset").getAsString());

        // Reset All is clicked where it is drawn
        Matcher resetAll = Pattern.compile("text (\\d+),(\\d+) #FFFFFFFF Reset All").matcher(Host.type("key H", "frame"));
        assertTrue(resetAll.find());
        // Uses the coordinates captured from the frame, so the click lands on the button wherever
        // the panel draws it.
        String reset = Host.type("click " + resetAll.group(1) + " " + resetAll.group(2), "key ESCAPE");
        // Resetting returns the layout to the default preset without asking the server for its
        // profile.
        assertFalse(reset.contains("profile_pull"), reset);
        assertEquals("default", Host.layout().get("lastPreset").getAsString());

        // A widget picked by its frame in the preview is the one the buttons then show
        String picked = Host.type("key H", "click 500 80", "frame", "key ESCAPE");
        // The ▶ mark shows which widget is selected in the panel.
        assertTrue(picked.contains("▶Boss") && !picked.contains("▶Ranking"), picked);
    }
}
