/*
 * Draws four text boards (ranking, status, season, guild) and a boss-bar panel onto an untyped
 * drawing context, for both the live HUD and an editor preview. Content comes from the static
 * HUD_STATE store and placement from the static CONFIG, both held on RankingPluginFabricHudClient.
 * Each widget's rectangle comes from measureBoard or measureBossBars, and the render methods reuse
 * the same formulas, so what is drawn matches what hitRectFor reports for mouse tests. Text
 * carrying section-sign format codes is wrapped by measured width, and format codes are carried
 * onto continuation rows. All drawing goes through reflection, which finds whichever fill, outline
 * and text methods the context object exposes.
 */
package com.example.rankingplugin.fabrichud;

import com.example.rankingplugin.fabrichud.mixin.BossHealthOverlayAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public final class HudRenderer {
    /**
     * Applied to the text with formatting removed. For example, "3. Alice 12,345" gives group 1
     * "3", group 2 "Alice" and group 3 "12,345". The lazy name group leaves the last digit run as
     * the score, and the score must start with a digit.
     */
    private static final Pattern RANKING_LINE =
            Pattern.compile("^\\s*(\\d+)\\.\\s+(.+?)\\s+([0-9][0-9,]*)\\s*$");
    /**
     * Prefix of a legacy format code; the character after it is a code, not visible text, in every
     * scanner below.
     */
    private static final char SECTION = '§';
    /**
     * Render and measure both stop at this many rows, so the hit rectangle covers exactly the
     * drawn bars.
     */
    private static final int MAX_VISIBLE_BOSS_BARS = 4;
    /**
     * Also the upper clamp inside wrapBossNameLines, so a caller cannot ask for more title rows.
     */
    private static final int MAX_BOSS_TITLE_LINES = 4;

    private HudRenderer() {
    }

    /**
     * The key strings equal the literal board keys that the render methods pass to state.board;
     * label is a readable name for each widget.
     */
    public enum WidgetKey {
        RANKING("ranking", "Score Ranking"),
        STATUS("status", "Player Status"),
        SEASON("season", "Season Journey"),
        GUILD("guild", "Guild Progress"),
        BOSS("boss", "Boss Bars");

        private final String key;
        private final String label;

        WidgetKey(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String key() {
            return key;
        }

        public String label() {
            return label;
        }
    }

    /**
     * Edges are inclusive: with x=10 and width=100, mouseX 110 still counts as inside.
     */
    public record HudRect(int x, int y, int width, int height) {
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }

    /**
     * Live pass: nothing is drawn without a player or while the GUI is hidden. Disabled widgets
     * are skipped, and later widgets paint over earlier ones where they overlap.
     */
    public static void render(Object context) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        HudLayoutConfig config = RankingPluginFabricHudClient.CONFIG;
        HudStateStore state = RankingPluginFabricHudClient.HUD_STATE;
        Font font = mc.font;

        renderBoard(context, font, state.board("ranking"), config.ranking, false, false);
        renderBoard(context, font, state.board("status"), config.status, false, false);
        renderBoard(context, font, state.board("season"), config.season, false, false);
        renderBoard(context, font, state.board("guild"), config.guild, false, false);
        renderBossBars(context, font, getBossEvents(mc), config.bossBars, false, false);
    }

    /**
     * Unlike render, this ignores hideGui, draws disabled widgets dimmed, and outlines the
     * selected widget in yellow.
     */
    public static void renderEditorPreview(Object context, WidgetKey selected) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        HudLayoutConfig config = RankingPluginFabricHudClient.CONFIG;
        HudStateStore state = RankingPluginFabricHudClient.HUD_STATE;
        Font font = mc.font;
        renderBoard(context, font, state.board("ranking"), config.ranking, true, selected == WidgetKey.RANKING);
        renderBoard(context, font, state.board("status"), config.status, true, selected == WidgetKey.STATUS);
        renderBoard(context, font, state.board("season"), config.season, true, selected == WidgetKey.SEASON);
        renderBoard(context, font, state.board("guild"), config.guild, true, selected == WidgetKey.GUILD);
        renderBossBars(context, font, getBossEvents(mc), config.bossBars, true, selected == WidgetKey.BOSS);
    }

    /**
     * Always measures in preview mode, so the rectangle includes the 32-scaled minimum board
     * height that renderEditorPreview draws. It reads current content each call, so the rectangle
     * grows and shrinks with the data.
     */
    public static HudRect hitRectFor(WidgetKey key) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        HudLayoutConfig config = RankingPluginFabricHudClient.CONFIG;
        HudStateStore state = RankingPluginFabricHudClient.HUD_STATE;
        return switch (key) {
            case RANKING -> measureBoard(font, state.board("ranking"), config.ranking, true);
            case STATUS -> measureBoard(font, state.board("status"), config.status, true);
            case SEASON -> measureBoard(font, state.board("season"), config.season, true);
            case GUILD -> measureBoard(font, state.board("guild"), config.guild, true);
            case BOSS -> measureBossBars(font, getBossEvents(mc), config.bossBars, true);
        };
    }

    /**
     * Draws only the ranking board, with a layout supplied by the caller, in live mode.
     */
    public static void renderSidebar(Object context, Font font, HudStateStore state, HudLayoutConfig.Widget layout) {
        renderBoard(context, font, state.board("ranking"), layout, false, false);
    }

    public static void renderBoard(
            Object context,
            Font font,
            HudStateStore.BoardState board,
            HudLayoutConfig.Widget layout,
            boolean editorPreview,
            boolean selected
    ) {
        if (layout == null) {
            return;
        }
        // A disabled widget is drawn only in the editor, where it appears dimmed so it can still
        // be found.
        if (!layout.enabled && !editorPreview) {
            return;
        }
        List<String> lines = board.lines();
        // An empty board stays hidden once 15 seconds have passed since its last update. Before
        // then the live HUD shows "Loading...", for example when updated at t and checked at
        // t+10000.
        if (lines.isEmpty() && System.currentTimeMillis() - board.updatedAtEpochMs() > 15000L && !editorPreview) {
            return;
        }

        // The box size comes from the same measurement the editor uses for hit tests, so the two
        // stay in step.
        HudRect rect = measureBoard(font, board, layout, editorPreview);
        int x = rect.x();
        int y = rect.y();
        int width = rect.width();
        int height = rect.height();
        int titleHeight = scaled(14, layout.scale);
        int lineHeight = lineHeight(layout);
        int padding = scaled(6, layout.scale);
        // Only reachable in preview for a disabled widget: its opacity is capped at 0.32 so it
        // reads as off.
        float opacity = layout.enabled ? layout.opacity : Math.min(0.32f, layout.opacity);
        int accent = selected ? 0xFFF6E04E : opaque(layout.accentColor);

        fill(context, x, y, x + width, y + height, color(layout.backgroundColor, opacity));
        // The title strip is 0.18 more opaque than the body, capped at fully opaque; a selected
        // widget uses the highlight yellow.
        fill(
                context,
                x,
                y,
                x + width,
                y + titleHeight,
                color(selected ? 0xF6E04E : layout.accentColor, Math.min(1.0f, opacity + 0.18f))
        );
        outline(context, x, y, width, height, accent);
        drawString(context, font, Component.literal(board.title()), x + padding, y + scaled(3, layout.scale), opaque(layout.textColor));

        // Content starts 18 scaled pixels down, which at scale 1 is 4 pixels below the 14-pixel
        // title strip.
        int lineY = y + scaled(18, layout.scale);
        if (lines.isEmpty()) {
            // Preview with the widget enabled shows "No data / waiting...", preview with it
            // disabled shows "OFF - drag or enable", and live shows "Loading..." (live only gets
            // here within the 15-second window).
            String placeholder = editorPreview ? layout.enabled ? "No data / waiting..." : "OFF - drag or enable" : "Loading...";
            drawString(
                    context,
                    font,
                    ChatFormatting.DARK_GRAY + placeholder,
                    x + padding,
                    lineY,
                    color(layout.textColor, Math.min(0.62f, opacity))
            );
            return;
        }
        // The content width never drops below 40, even for very narrow layouts.
        int contentWidth = Math.max(40, width - padding * 2);
        // Reverses measureBoard's height formula, so maxLines equals the rows it counted. At scale
        // 1 and spacing 1 with 3 rows, height is 14+30+8=52, available is 52-14-8=30, and maxLines
        // is 3. The preview minimum height can add rows.
        int availableHeight = height - titleHeight - scaled(8, layout.scale);
        int maxLines = Math.max(1, availableHeight / lineHeight);

        int drawn = 0;
        for (String line : lines) {
            if (drawn >= maxLines) {
                break;
            }
            // A ranking line that parses takes exactly one row with its score right-aligned, as
            // measureBoard counts it. A line that does not parse falls through to normal wrapping.
            if ("ranking".equals(board.key())) {
                RankingParts parts = parseRankingLine(line);
                if (parts != null) {
                    drawRankingLine(context, font, parts, x + padding, lineY, contentWidth, layout);
                    lineY += lineHeight;
                    drawn++;
                    continue;
                }
            }
            // A line wraps into at most 3 rows and never past the remaining row budget. The inner
            // check stops a line mid-wrap when the budget runs out.
            int maxWrap = Math.min(3, maxLines - drawn);
            for (String wrapped : wrapFormattedLine(font, line, contentWidth, maxWrap)) {
                if (drawn >= maxLines) {
                    break;
                }
                drawString(context, font, wrapped, x + padding, lineY, opaque(layout.textColor));
                lineY += lineHeight;
                drawn++;
            }
        }
    }

    /**
     * Puts the plain score flush right and trims the "rank. name" part with "..." to leave a gap.
     * For example, width 148, score width 30 and gap 6 give leftMax 112. The floor of 12 still
     * shows a fragment when the score fills the row, even if the two overlap.
     */
    private static void drawRankingLine(
            Object context,
            Font font,
            RankingParts parts,
            int x,
            int y,
            int width,
            HudLayoutConfig.Widget layout
    ) {
        String score = parts.score();
        String left = parts.rank() + ". " + parts.name();
        int scoreWidth = font.width(score);
        int gap = scaled(6, layout.scale);
        int leftMax = Math.max(12, width - scoreWidth - gap);
        drawString(context, font, trimToWidth(font, left, leftMax), x, y, parts.leftColor());
        drawString(context, font, score, x + width - scoreWidth, y, parts.scoreColor());
    }

    /**
     * Live-mode shortcut for callers that draw boss bars on their own.
     */
    public static void renderBossBars(
            Object context,
            Font font,
            Collection<LerpingBossEvent> events,
            HudLayoutConfig.Widget layout
    ) {
        renderBossBars(context, font, events, layout, false, false);
    }

    /**
     * Each boss takes a row made of its wrapped title and a progress bar beneath it, up to
     * MAX_VISIBLE_BOSS_BARS rows stacked with a gap. Unlike boards, the width does not grow to fit
     * the title.
     */
    public static void renderBossBars(
            Object context,
            Font font,
            Collection<LerpingBossEvent> events,
            HudLayoutConfig.Widget layout,
            boolean editorPreview,
            boolean selected
    ) {
        if (layout == null) {
            return;
        }
        if (!layout.enabled && !editorPreview) {
            return;
        }
        // With no bosses the live HUD draws nothing; the editor draws a 24-scaled placeholder box,
        // the same size measureBossBars returns for an empty list.
        if (events.isEmpty() && !editorPreview) {
            return;
        }
        // The position is used unscaled; only width and the inner spacings follow layout.scale.
        int x = layout.x;
        int y = layout.y;
        int width = scaled(layout.width, layout.scale);
        int padding = scaled(6, layout.scale);
        int lineHeight = lineHeight(layout);
        int barHeight = scaled(4, layout.scale);
        int rowGap = lineGap(layout);
        int textWidth = Math.max(40, width - padding * 2);
        float opacity = layout.enabled ? layout.opacity : Math.min(0.32f, layout.opacity);
        int accent = selected ? 0xFFF6E04E : opaque(layout.accentColor);

        if (events.isEmpty()) {
            int rowHeight = scaled(24, layout.scale);
            fill(context, x, y, x + width, y + rowHeight, color(layout.backgroundColor, opacity));
            outline(context, x, y, width, rowHeight, accent);
            drawString(
                    context,
                    font,
                    Component.literal(layout.enabled ? "Boss Bars" : "Boss Bars OFF"),
                    x + padding,
                    y + scaled(7, layout.scale),
                    opaque(layout.textColor)
            );
            return;
        }

        int index = 0;
        int currentY = y;
        for (LerpingBossEvent event : events) {
            if (index >= MAX_VISIBLE_BOSS_BARS) {
                break;
            }
            List<String> nameLines = wrapBossNameLines(font, event.getName().getString(), textWidth, MAX_BOSS_TITLE_LINES);
            // Matches measureBossBars, which uses scaled(4) where barHeight is used here. At scale
            // 1 and spacing 1, a two-row title gives 6+20+6+4+6=42.
            int rowHeight = padding + nameLines.size() * lineHeight + scaled(6, layout.scale) + barHeight + padding;
            // Progress times the track width, clamped to the track. Progress 0.5 on a 148-wide
            // track fills 74 pixels.
            int fillWidth = Mth.clamp((int) (textWidth * event.getProgress()), 0, textWidth);

            fill(context, x, currentY, x + width, currentY + rowHeight, color(layout.backgroundColor, opacity));
            outline(context, x, currentY, width, rowHeight, accent);
            int lineY = currentY + padding;
            for (String nameLine : nameLines) {
                drawString(context, font, nameLine, x + padding, lineY, opaque(layout.textColor));
                lineY += lineHeight;
            }

            int bx = x + padding;
            // The bar sits 3 scaled pixels under the last title row, inside the 6 reserved in the
            // row height.
            int by = lineY + scaled(3, layout.scale);
            // Dark track first, at least 0.45 opaque, then the fill in the boss colour on top of
            // it.
            fill(context, bx, by, bx + textWidth, by + barHeight, color(0x2A2A2A, Math.max(0.45f, opacity)));
            fill(context, bx, by, bx + fillWidth, by + barHeight, color(colorFor(event.getColor()), Math.min(1.0f, opacity + 0.10f)));
            // measureBossBars adds the same gap between rows, (rows-1) times.
            currentY += rowHeight + rowGap;
            index++;
        }
    }

    /**
     * Width is the scaled layout width or the title plus padding, whichever is larger. Height
     * counts the rows that renderBoard will draw, with the same wrapping rules.
     */
    public static HudRect measureBoard(
            Font font,
            HudStateStore.BoardState board,
            HudLayoutConfig.Widget layout,
            boolean editorPreview
    ) {
        List<String> lines = board.lines();
        int x = layout.x;
        int y = layout.y;
        int titleHeight = scaled(14, layout.scale);
        int lineHeight = lineHeight(layout);
        int padding = scaled(6, layout.scale);
        int width = Math.max(scaled(layout.width, layout.scale), font.width(board.title()) + padding * 2);
        int contentWidth = Math.max(40, width - padding * 2);
        int visibleLines;
        // An empty board still reserves one row for its placeholder text.
        if (lines.isEmpty()) {
            visibleLines = 1;
        } else {
            int counted = 0;
            for (String line : lines) {
                // Parsed ranking lines count as one row; every other line counts its wrapped rows,
                // capped at 3 as in renderBoard.
                if ("ranking".equals(board.key()) && parseRankingLine(line) != null) {
                    counted++;
                } else {
                    counted += wrapFormattedLine(font, line, contentWidth, 3).size();
                }
                // The total is capped at 24 rows. Since renderBoard derives its line budget from
                // this height, rows past 24 are never drawn.
                if (counted >= 24) {
                    counted = 24;
                    break;
                }
            }
            visibleLines = counted;
        }
        int height = titleHeight + visibleLines * lineHeight + scaled(8, layout.scale);
        if (editorPreview) {
            // In the editor a board keeps at least 32 scaled pixels of height, even when empty.
            height = Math.max(height, scaled(32, layout.scale));
        }
        return new HudRect(x, y, width, height);
    }

    /**
     * Uses the client font, for callers that have none at hand.
     */
    public static HudRect measureBossBars(Collection<LerpingBossEvent> events, HudLayoutConfig.Widget layout, boolean editorPreview) {
        return measureBossBars(Minecraft.getInstance().font, events, layout, editorPreview);
    }

    /**
     * Mirrors renderBossBars row by row so the editor rectangle matches the drawing. A null or
     * empty collection gives the 24-scaled placeholder, and the result is never shorter than that.
     */
    public static HudRect measureBossBars(Font font, Collection<LerpingBossEvent> events, HudLayoutConfig.Widget layout, boolean editorPreview) {
        int width = scaled(layout.width, layout.scale);
        int padding = scaled(6, layout.scale);
        int lineHeight = lineHeight(layout);
        int rowGap = lineGap(layout);
        int textWidth = Math.max(40, width - padding * 2);
        if (events == null || events.isEmpty()) {
            return new HudRect(layout.x, layout.y, width, scaled(24, layout.scale));
        }
        int rows = 0;
        int height = 0;
        for (LerpingBossEvent event : events) {
            if (rows >= MAX_VISIBLE_BOSS_BARS) {
                break;
            }
            int nameLines = wrapBossNameLines(font, event.getName().getString(), textWidth, MAX_BOSS_TITLE_LINES).size();
            int rowHeight = padding + nameLines * lineHeight + scaled(6, layout.scale) + scaled(4, layout.scale) + padding;
            height += rowHeight;
            rows++;
        }
        if (rows > 1) {
            height += (rows - 1) * rowGap;
        }
        return new HudRect(layout.x, layout.y, width, Math.max(scaled(24, layout.scale), height));
    }

    /**
     * Reads the boss overlay's internal event map through the mixin accessor and returns its
     * values copied into a new list. When the gui, the overlay or the map is missing or empty, it
     * returns an empty list.
     */
    public static Collection<LerpingBossEvent> getBossEvents(Minecraft mc) {
        if (mc.gui == null || mc.gui.getBossOverlay() == null) {
            return List.of();
        }
        Map<UUID, LerpingBossEvent> events = ((BossHealthOverlayAccessor) mc.gui.getBossOverlay()).rankingplugin$getEvents();
        if (events == null || events.isEmpty()) {
            return List.of();
        }
        return new ArrayList<>(events.values());
    }

    /**
     * Matches on the plain text, then finds where the score starts in the formatted text so each
     * side can take its own colour. The label defaults to white and the score to yellow. The
     * returned score is always the plain digits.
     */
    private static RankingParts parseRankingLine(String line) {
        if (line == null || line.isBlank()) {
            return null;
        }
        Matcher matcher = RANKING_LINE.matcher(stripFormatting(line));
        if (!matcher.matches()) {
            return null;
        }
        String score = matcher.group(3);
        String labelPart = line;
        String scorePart = "";
        // If the score cannot be located, the whole line becomes the label and the score part is
        // empty, so the score gets the yellow default.
        int scoreStart = indexOfScoreSegment(line, score);
        if (scoreStart >= 0) {
            labelPart = line.substring(0, scoreStart);
            scorePart = line.substring(scoreStart);
        }
        int leftColor = firstLegacyColor(labelPart, 0xFFFFFFFF);
        int scoreColor = firstLegacyColor(scorePart, 0xFFF6E04E);
        return new RankingParts(matcher.group(1), matcher.group(2).trim(), score, leftColor, scoreColor);
    }

    /**
     * Maps a position in the plain text back to an index in the formatted text. lastIndexOf makes
     * "1. 100 100" pick the trailing score. For "§e1. Bob §a500" the plain score starts at 7, and
     * this returns 9, the index of "§a", so the score part keeps its own colour code.
     */
    private static int indexOfScoreSegment(String formattedLine, String plainScore) {
        if (formattedLine == null || plainScore == null || plainScore.isBlank()) {
            return -1;
        }
        String stripped = stripFormatting(formattedLine);
        int strippedScoreStart = stripped.lastIndexOf(plainScore);
        if (strippedScoreStart < 0) {
            return -1;
        }
        int visibleIndex = 0;
        boolean skip = false;
        for (int i = 0; i < formattedLine.length(); i++) {
            char c = formattedLine.charAt(i);
            if (skip) {
                skip = false;
                continue;
            }
            // Checked before the code test, so the returned index points at a code that comes
            // right before the score rather than past it.
            if (visibleIndex == strippedScoreStart) {
                return i;
            }
            if (c == SECTION) {
                skip = true;
                continue;
            }
            visibleIndex++;
        }
        return -1;
    }

    /**
     * Returns the first colour code in the text. Style codes such as bold are stepped over with
     * their code character, and a trailing lone § is never read, because of the loop bound.
     */
    private static int firstLegacyColor(String text, int fallbackArgb) {
        if (text == null || text.isEmpty()) {
            return fallbackArgb;
        }
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) != SECTION) {
                continue;
            }
            // MIN_VALUE equals none of the mapped colours, so it marks only "not a colour code".
            int color = legacyColorToArgb(text.charAt(i + 1), Integer.MIN_VALUE);
            if (color != Integer.MIN_VALUE) {
                return color;
            }
            i++;
        }
        return fallbackArgb;
    }

    /**
     * The sixteen legacy colour codes, matched without regard to case, mapped to fully opaque
     * ARGB.
     */
    private static int legacyColorToArgb(char code, int fallbackArgb) {
        return switch (Character.toLowerCase(code)) {
            case '0' -> 0xFF000000;
            case '1' -> 0xFF0000AA;
            case '2' -> 0xFF00AA00;
            case '3' -> 0xFF00AAAA;
            case '4' -> 0xFFAA0000;
            case '5' -> 0xFFAA00AA;
            case '6' -> 0xFFFFAA00;
            case '7' -> 0xFFAAAAAA;
            case '8' -> 0xFF555555;
            case '9' -> 0xFF5555FF;
            case 'a' -> 0xFF55FF55;
            case 'b' -> 0xFF55FFFF;
            case 'c' -> 0xFFFF5555;
            case 'd' -> 0xFFFF55FF;
            case 'e' -> 0xFFFFFF55;
            case 'f' -> 0xFFFFFFFF;
            default -> fallbackArgb;
        };
    }

    /**
     * Drops each § together with the character after it, and also a lone § at the end, leaving
     * only visible text for width checks and matching.
     */
    private static String stripFormatting(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        boolean skip = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (skip) {
                skip = false;
                continue;
            }
            if (c == SECTION) {
                skip = true;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Greedy wrap by the measured width of the visible text. Breaks are allowed after whitespace,
     * '/', the ideographic comma and full stop, ':' and the full-width colon. Every new row starts
     * with the active format codes, so colours carry over. When the row limit is hit, the last row
     * loses its formatting and ends in "...", and the rest of the text is dropped. Empty input
     * yields one empty row.
     */
    private static List<String> wrapFormattedLine(Font font, String raw, int maxWidth, int maxLines) {
        String text = raw == null ? "" : raw;
        if (text.isEmpty()) {
            return List.of("");
        }
        int safeMaxLines = Math.max(1, maxLines);
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        String activeFormat = "";
        String lastBreakFormat = "";
        int lastBreakAt = -1;
        int lastBreakVisibleEnd = -1;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // A code pair is copied whole and never triggers a width check. A trailing lone § is
            // handled as an ordinary character.
            if (c == SECTION && i + 1 < text.length()) {
                char code = text.charAt(i + 1);
                current.append(c).append(code);
                activeFormat = updateFormat(activeFormat, code);
                i += 2;
                continue;
            }

            current.append(c);
            // Records the builder position just after the break character, the format active
            // there, and the source index to resume from.
            if (Character.isWhitespace(c) || c == '/' || c == '、' || c == '。' || c == ':' || c == '：') {
                lastBreakAt = current.length();
                lastBreakFormat = activeFormat;
                lastBreakVisibleEnd = i + 1;
            }

            // The length test keeps a single character that is wider than maxWidth on its own row.
            if (font.width(stripFormatting(current.toString())) <= maxWidth || current.length() <= 1) {
                i++;
                continue;
            }

            String emit;
            // Cuts at the last break point when it lies before the overflowing character, then
            // rewinds i so the overflowing word starts the next row. For "Hello world" with room
            // for "Hello wor", it emits "Hello" and resumes at 'w'.
            if (lastBreakAt > 0 && lastBreakAt < current.length()) {
                emit = current.substring(0, lastBreakAt).stripTrailing();
                i = lastBreakVisibleEnd;
                activeFormat = lastBreakFormat;
            } else {
                // Hard cut: the overflowing character is removed, and i is not advanced, so it
                // opens the next row.
                current.setLength(current.length() - 1);
                emit = current.toString();
            }

            // The last permitted row is stripped of formatting and trimmed with "...", so it loses
            // its colours.
            if (out.size() + 1 >= safeMaxLines) {
                out.add(trimToWidth(font, stripFormatting(emit), maxWidth));
                return out;
            }

            out.add(emit);
            current.setLength(0);
            // The new row starts with the format that was active at the cut point.
            current.append(activeFormat);
            lastBreakAt = -1;
            lastBreakVisibleEnd = -1;
        }

        if (current.length() > 0) {
            out.add(current.toString().stripTrailing());
        }
        if (out.isEmpty()) {
            out.add("");
        }
        if (out.size() > safeMaxLines) {
            return new ArrayList<>(out.subList(0, safeMaxLines));
        }
        return out;
    }

    /**
     * Splits a boss title into labelled chunks, packs them greedily into rows joined by " | ", and
     * wraps by character only a chunk that is too wide alone. When one row is left and chunks
     * remain, the rest is squeezed into that row with "...". compactBossLines makes a final pass
     * to enforce width and row count.
     */
    private static List<String> wrapBossNameLines(Font font, String rawName, int maxWidth, int maxLines) {
        String raw = normalizeBossTitle(rawName);
        if (raw.isEmpty()) {
            return List.of("");
        }

        int safeMaxLines = Mth.clamp(maxLines, 1, MAX_BOSS_TITLE_LINES);
        List<String> chunks = bossTitleChunks(raw);
        // Only a title made of separators alone, such as "|", leaves no chunks; it is then wrapped
        // as plain text.
        if (chunks.isEmpty()) {
            return wrapBossFallbackLine(font, raw, maxWidth, safeMaxLines);
        }

        List<String> lines = new ArrayList<>();
        String current = "";
        for (int i = 0; i < chunks.size(); i++) {
            String chunk = chunks.get(i);
            if (chunk.isBlank()) {
                continue;
            }
            String candidate = current.isEmpty() ? chunk : current + " | " + chunk;
            if (font.width(stripFormatting(candidate)) <= maxWidth) {
                current = candidate;
                continue;
            }

            // The current row is full, so it is pushed. The chunk starts a new row even if it is
            // too wide; compactBossLines splits it later.
            if (!current.isEmpty()) {
                lines.add(current);
                current = chunk;
            } else {
                // A chunk that is too wide alone is wrapped over the rows still free, and the row
                // after it starts empty.
                List<String> split = wrapBossFallbackLine(font, chunk, maxWidth, Math.max(1, safeMaxLines - lines.size()));
                for (String part : split) {
                    if (lines.size() >= safeMaxLines) {
                        break;
                    }
                    lines.add(part);
                }
                current = "";
            }

            if (lines.size() >= safeMaxLines) {
                return compactBossLines(font, lines, maxWidth, safeMaxLines);
            }
            // With exactly one row left and chunks still to come, the current row and every
            // remaining chunk are joined into one plain row trimmed with "...". For example, with
            // a limit of 4, three rows emitted and "Rank 5" and "Phase 2" left, the last row reads
            // "current | Rank 5 | Phase 2", cut to fit.
            if (lines.size() == safeMaxLines - 1 && hasRemainingNonBlank(chunks, i + 1)) {
                String tail = joinBossChunks(current, chunks, i + 1);
                if (!tail.isBlank()) {
                    lines.add(trimToWidth(font, stripFormatting(tail), maxWidth));
                }
                return compactBossLines(font, lines, maxWidth, safeMaxLines);
            }
        }

        // A leftover partial row is added as is if it fits, or wrapped into the rows still free.
        if (!current.isEmpty() && lines.size() < safeMaxLines) {
            if (font.width(stripFormatting(current)) <= maxWidth) {
                lines.add(current);
            } else {
                lines.addAll(wrapBossFallbackLine(font, current, maxWidth, safeMaxLines - lines.size()));
            }
        }
        if (lines.isEmpty()) {
            lines.add(raw);
        }
        return compactBossLines(font, lines, maxWidth, safeMaxLines);
    }

    /**
     * Replaces ideographic spaces with spaces, spaces every pipe as " | " and collapses runs of
     * whitespace. "Boss|Time  30s" becomes "Boss | Time 30s".
     */
    private static String normalizeBossTitle(String rawName) {
        String raw = rawName == null ? "" : rawName.strip();
        if (raw.isEmpty()) {
            return "";
        }
        return raw
                .replace('\u3000', ' ')
                .replaceAll("\\s*\\|\\s*", " | ")
                .replaceAll("\\s+", " ")
                .strip();
    }

    /**
     * Puts a pipe before each listed marker (four Japanese and four English labels, matched
     * literally and by case) wherever whitespace precedes it, then splits on pipes. "Dragon Time
     * 30s Damage 120" gives ["Dragon", "Time 30s", "Damage 120"]. The lookbehind skips whitespace
     * that directly follows a pipe, so no doubled pipes appear. A marker at the very start is not
     * split off.
     */
    private static List<String> bossTitleChunks(String raw) {
        String prepared = raw;
        String[] markers = {"残り", "現在地", "総与ダメ", "あなたの与ダメ", "Time", "Damage", "Rank", "Phase"};
        for (String marker : markers) {
            prepared = prepared.replaceAll("(?<!\\|)\\s+(?=" + Pattern.quote(marker) + ")", " | ");
        }

        String[] split = prepared.split("\\s*\\|\\s*");
        List<String> chunks = new ArrayList<>();
        for (String part : split) {
            String chunk = part == null ? "" : part.strip();
            if (!chunk.isEmpty()) {
                chunks.add(chunk);
            }
        }
        return chunks;
    }

    /**
     * True if any chunk from fromIndex on has visible text; a negative index is treated as 0.
     */
    private static boolean hasRemainingNonBlank(List<String> chunks, int fromIndex) {
        for (int i = Math.max(0, fromIndex); i < chunks.size(); i++) {
            if (!chunks.get(i).isBlank()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the trimmed first part and the non-blank chunks from fromIndex with " | ", skipping
     * null and blank entries.
     */
    private static String joinBossChunks(String first, List<String> chunks, int fromIndex) {
        StringBuilder out = new StringBuilder();
        if (first != null && !first.isBlank()) {
            out.append(first.strip());
        }
        for (int i = Math.max(0, fromIndex); i < chunks.size(); i++) {
            String chunk = chunks.get(i);
            if (chunk == null || chunk.isBlank()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(" | ");
            }
            out.append(chunk.strip());
        }
        return out.toString();
    }

    /**
     * Drops blank rows, re-wraps any row wider than maxWidth into the rows still free, and stops
     * at maxLines. The result always has at least one (possibly empty) row.
     */
    private static List<String> compactBossLines(Font font, List<String> lines, int maxWidth, int maxLines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            if (line == null || line.isBlank()) {
                continue;
            }
            if (out.size() >= maxLines) {
                break;
            }
            if (font.width(stripFormatting(line)) <= maxWidth) {
                out.add(line.stripTrailing());
                continue;
            }
            List<String> split = wrapBossFallbackLine(font, line, maxWidth, Math.max(1, maxLines - out.size()));
            for (String part : split) {
                if (out.size() >= maxLines) {
                    break;
                }
                out.add(part);
            }
        }
        if (out.isEmpty()) {
            out.add("");
        }
        if (out.size() > maxLines) {
            return new ArrayList<>(out.subList(0, maxLines));
        }
        return out;
    }

    /**
     * Same algorithm as wrapFormattedLine, but with the boss break set, and a hard cut also strips
     * trailing whitespace from the row it emits.
     */
    private static List<String> wrapBossFallbackLine(Font font, String raw, int maxWidth, int maxLines) {
        String text = raw == null ? "" : raw;
        if (text.isEmpty()) {
            return List.of("");
        }
        int safeMaxLines = Math.max(1, maxLines);
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        String activeFormat = "";
        String lastBreakFormat = "";
        int lastBreakAt = -1;
        int lastBreakVisibleEnd = -1;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == SECTION && i + 1 < text.length()) {
                char code = text.charAt(i + 1);
                current.append(c).append(code);
                activeFormat = updateFormat(activeFormat, code);
                i += 2;
                continue;
            }

            current.append(c);
            if (isBossTitleBreakChar(c)) {
                lastBreakAt = current.length();
                lastBreakFormat = activeFormat;
                lastBreakVisibleEnd = i + 1;
            }

            if (font.width(stripFormatting(current.toString())) <= maxWidth || current.length() <= 1) {
                i++;
                continue;
            }

            String emit;
            if (lastBreakAt > 0 && lastBreakAt < current.length()) {
                emit = current.substring(0, lastBreakAt).stripTrailing();
                i = lastBreakVisibleEnd;
                activeFormat = lastBreakFormat;
            } else {
                current.setLength(current.length() - 1);
                emit = current.toString().stripTrailing();
            }

            if (out.size() + 1 >= safeMaxLines) {
                out.add(trimToWidth(font, stripFormatting(emit), maxWidth));
                return out;
            }

            out.add(emit);
            current.setLength(0);
            current.append(activeFormat);
            lastBreakAt = -1;
            lastBreakVisibleEnd = -1;
        }

        if (current.length() > 0) {
            out.add(current.toString().stripTrailing());
        }
        if (out.isEmpty()) {
            out.add("");
        }
        if (out.size() > safeMaxLines) {
            return new ArrayList<>(out.subList(0, safeMaxLines));
        }
        return out;
    }

    // Unlike board lines, boss titles do not break at colons.
    private static boolean isBossTitleBreakChar(char c) {
        // A break after ']' ends the earlier row with the closing bracket.
        return Character.isWhitespace(c) || c == '、' || c == '。' || c == ']' || c == '/';
    }

    /**
     * A colour code replaces the carried format, 'r' clears it, and any other code is appended. So
     * "§l" followed by "§c" carries "§c", while "§c" followed by "§l" carries "§c§l".
     */
    private static String updateFormat(String previous, char code) {
        char lower = Character.toLowerCase(code);
        if (lower == 'r') {
            return "";
        }
        if ((lower >= '0' && lower <= '9') || (lower >= 'a' && lower <= 'f')) {
            return "" + SECTION + code;
        }
        return previous + SECTION + code;
    }

    /**
     * Measures the text as given, so callers pass plain text. It keeps characters while they fit
     * in maxWidth minus the width of "...", then adds "...". If maxWidth is narrower than the
     * ellipsis, the result is just "...".
     */
    private static String trimToWidth(Font font, String text, int maxWidth) {
        String raw = text == null ? "" : text;
        if (font.width(raw) <= maxWidth) {
            return raw;
        }
        String ellipsis = "...";
        int allowed = Math.max(0, maxWidth - font.width(ellipsis));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            String next = out.toString() + raw.charAt(i);
            if (font.width(next) > allowed) {
                break;
            }
            out.append(raw.charAt(i));
        }
        return out + ellipsis;
    }

    /**
     * 10 pixels times lineSpacing, never under 7; a missing layout or non-positive spacing counts
     * as 1. Spacing 1.5 gives 15, and 0.5 gives 5, raised to 7.
     */
    private static int lineHeight(HudLayoutConfig.Widget layout) {
        float spacing = layout == null ? 1.0f : layout.lineSpacing;
        if (spacing <= 0.0f) {
            spacing = 1.0f;
        }
        return Math.max(7, Math.round(10.0f * spacing));
    }

    /**
     * Gap between boss rows: 4 pixels times lineSpacing, never under 1, with the same spacing
     * fallback as lineHeight.
     */
    private static int lineGap(HudLayoutConfig.Widget layout) {
        float spacing = layout == null ? 1.0f : layout.lineSpacing;
        if (spacing <= 0.0f) {
            spacing = 1.0f;
        }
        return Math.max(1, Math.round(4.0f * spacing));
    }

    /**
     * Rounds to the nearest pixel and never returns less than 1. For example, 6 at scale 0.75 is
     * 4.5, which rounds to 5.
     */
    private static int scaled(int value, float scale) {
        return Math.max(1, Math.round(value * scale));
    }

    /**
     * Calls the context's fill(int, int, int, int, int) by reflection; if it is missing or throws,
     * nothing is drawn and no error surfaces.
     */
    private static void fill(Object context, int x1, int y1, int x2, int y2, int color) {
        invoke(context, "fill", new Class<?>[]{int.class, int.class, int.class, int.class, int.class}, x1, y1, x2, y2, color);
    }

    /**
     * Uses the context's own outline method when present; otherwise it draws four 1-pixel fills
     * along the edges of the box.
     */
    private static void outline(Object context, int x, int y, int width, int height, int color) {
        if (invoke(context, "outline", new Class<?>[]{int.class, int.class, int.class, int.class, int.class}, x, y, width, height, color)) {
            return;
        }
        fill(context, x, y, x + width, y + 1, color);
        fill(context, x, y + height - 1, x + width, y + height, color);
        fill(context, x, y, x + 1, y + height, color);
        fill(context, x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Tries "text" overloads first and falls back to "drawString"; if neither matches, the text is
     * silently not drawn.
     */
    private static void drawString(Object context, Font font, Object text, int x, int y, int color) {
        if (invokeTextMethod(context, "text", font, text, x, y, color)) {
            return;
        }
        invokeTextMethod(context, "drawString", font, text, x, y, color);
    }

    /**
     * Takes the first public overload with the right name and 5 or 6 parameters whose first
     * parameter accepts a Font and whose second can take the text. A 6-parameter overload is used
     * only if its last parameter is boolean, and false is passed for it. An overload that throws
     * is skipped in favour of the next one, in getMethods order.
     */
    private static boolean invokeTextMethod(Object context, String methodName, Font font, Object text, int x, int y, int color) {
        for (var method : context.getClass().getMethods()) {
            if (!methodName.equals(method.getName())) {
                continue;
            }
            int count = method.getParameterCount();
            if (count != 5 && count != 6) {
                continue;
            }
            var types = method.getParameterTypes();
            if (types.length < 5 || !types[0].isAssignableFrom(Font.class)) {
                continue;
            }
            Object value = coerceTextArgument(types[1], text);
            if (value == null) {
                continue;
            }
            try {
                if (count == 5) {
                    method.invoke(context, font, value, x, y, color);
                    return true;
                }
                if (types[5] == boolean.class || types[5] == Boolean.class) {
                    method.invoke(context, font, value, x, y, color, false);
                    return true;
                }
            } catch (Throwable ignored) {
                // Try the next matching overload.
            }
        }
        return false;
    }

    /**
     * Passes the text through if it already fits. A String target gets a Component's plain string
     * (dropping its style) or String.valueOf the value, and a Component target wraps a string with
     * Component.literal. Any other type returns null, which makes the caller skip that overload.
     */
    private static Object coerceTextArgument(Class<?> targetType, Object text) {
        if (text != null && targetType.isInstance(text)) {
            return text;
        }
        if (targetType == String.class) {
            return text instanceof Component component ? component.getString() : String.valueOf(text);
        }
        if (Component.class.isAssignableFrom(targetType)) {
            return text instanceof Component component ? component : Component.literal(String.valueOf(text));
        }
        return null;
    }

    /**
     * Looks up one public method by exact parameter types and calls it; any failure, including a
     * missing method, returns false.
     */
    private static boolean invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            var method = target.getClass().getMethod(methodName, parameterTypes);
            method.invoke(target, args);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A fixed opaque colour for each boss bar colour; the switch covers all seven constants.
     */
    private static int colorFor(BossEvent.BossBarColor color) {
        return switch (color) {
            case PINK -> 0xFFE58DFF;
            case BLUE -> 0xFF5AA7FF;
            case RED -> 0xFFFF5A5A;
            case GREEN -> 0xFF6BE882;
            case YELLOW -> 0xFFF6E04E;
            case PURPLE -> 0xFFAA74FF;
            case WHITE -> 0xFFF4F4F4;
        };
    }

    /**
     * Replaces any alpha already in rgb with alpha scaled to 0..255 and clamped. 0.5 gives 128,
     * because 127.5 rounds up.
     */
    private static int color(int rgb, float alpha) {
        int channel = Mth.clamp(Math.round(alpha * 255.0f), 0, 255);
        return (channel << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Forces full alpha on an RGB colour and discards whatever high byte it had.
     */
    private static int opaque(int rgb) {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /**
     * Rank and trimmed name come from the regex, score is the plain digit text, and the two
     * colours are ARGB for the label and the score.
     */
    private record RankingParts(String rank, String name, String score, int leftColor, int scoreColor) {
    }
}
