/*
 * Keeps the latest HUD boards received as JSON and answers lookups by board key. applyJson builds
 * a complete new map, then publishes it, the timestamp and the support flag through volatile
 * fields. A reader therefore sees either the previous map or the finished new one, though the
 * three fields are written one after another. board() never returns null: a missing key yields an
 * empty placeholder with the default title.
 */
package com.example.rankingplugin.fabrichud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HudStateStore {
    private static final Gson GSON = new Gson();
    private static final Type STRING_LIST = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Replaced as a whole and never mutated; starts empty.
     */
    private volatile Map<String, BoardState> boards = Map.of();
    private volatile long updatedAtEpochMs = 0L;
    private volatile boolean connectedServerSupportsHud = false;

    /**
     * Any failure, such as malformed JSON or a non-string title, is swallowed, and the previous
     * state stays because fields are assigned only at the end; empty input parses to null and also
     * leaves the state unchanged.
     */
    public void applyJson(String json) {
        try {
            JsonObject root = GSON.fromJson(json, JsonObject.class);
            if (root == null) {
                return;
            }

            Map<String, BoardState> nextBoards = new LinkedHashMap<>();
            long now = System.currentTimeMillis();
            if (root.has("boards") && root.get("boards").isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray("boards")) {
                    if (element == null || !element.isJsonObject()) {
                        continue;
                    }
                    BoardState board = parseBoard(element.getAsJsonObject(), now);
                    if (board != null) {
                        // With duplicate keys the later board wins but keeps the first one's
                        // position in the LinkedHashMap.
                        nextBoards.put(board.key(), board);
                    }
                }
            }

            // Without a boards array, top-level title/lines form a single ranking board.
            if (nextBoards.isEmpty() && (root.has("title") || root.has("lines"))) {
                // Example: {"title":"Top","lines":["a"]} becomes one board "ranking"; without a
                // title the board is named "Score Ranking".
                List<String> lines = readLines(root.get("lines"));
                String title = root.has("title") ? root.get("title").getAsString() : "Score Ranking";
                nextBoards.put("ranking", new BoardState("ranking", title, lines, now));
            }

            this.boards = Collections.unmodifiableMap(nextBoards);
            this.updatedAtEpochMs = now;
            // Set after any successful parse, even {} which yields an empty map.
            this.connectedServerSupportsHud = true;
        } catch (Throwable ignored) {
        }
    }

    private BoardState parseBoard(JsonObject root, long now) {
        // Unknown keys are kept lowercased and trimmed, so "Boss" is stored as "boss".
        String key = normalizeKey(root.has("key") ? root.get("key").getAsString() : "ranking");
        String title = root.has("title") ? root.get("title").getAsString() : defaultTitle(key);
        List<String> lines = readLines(root.get("lines"));
        return new BoardState(key, title, lines, now);
    }

    /**
     * A missing or non-array value gives an empty list; otherwise the parsed list is copied into
     * an unmodifiable one.
     */
    private List<String> readLines(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return List.of();
        }
        List<String> lines = GSON.fromJson(element, STRING_LIST);
        if (lines == null) {
            return List.of();
        }
        return Collections.unmodifiableList(new ArrayList<>(lines));
    }

    /**
     * Sets the flag without touching boards or the timestamp.
     */
    public void markServerSupport() {
        this.connectedServerSupportsHud = true;
    }

    public BoardState board(String key) {
        String normalized = normalizeKey(key);
        BoardState board = this.boards.get(normalized);
        if (board != null) {
            return board;
        }
        // The placeholder carries the store's last update time, which is 0 after
        // clearConnectionState or before any snapshot.
        return new BoardState(normalized, defaultTitle(normalized), List.of(), updatedAtEpochMs);
    }

    public Map<String, BoardState> boards() {
        return this.boards;
    }

    /**
     * Both sidebar accessors read the "ranking" board, so they return "Score Ranking" and no lines
     * when none has arrived.
     */
    public String sidebarTitle() {
        return board("ranking").title();
    }

    public List<String> sidebarLines() {
        return board("ranking").lines();
    }

    public long updatedAtEpochMs() {
        return updatedAtEpochMs;
    }

    public boolean connectedServerSupportsHud() {
        return connectedServerSupportsHud;
    }

    /**
     * Resets all three fields to their initial values.
     */
    public void clearConnectionState() {
        this.connectedServerSupportsHud = false;
        this.updatedAtEpochMs = 0L;
        this.boards = Map.of();
    }

    /**
     * Unlike HudLayoutConfig.normalizeWidgetKey, unrecognized keys pass through unchanged and null
     * gives "ranking".
     */
    public static String normalizeKey(String raw) {
        if (raw == null) {
            return "ranking";
        }
        String key = raw.toLowerCase(Locale.ROOT).trim();
        return switch (key) {
            case "score", "scores", "sidebar", "ranking" -> "ranking";
            case "status", "stats", "player", "player_status", "self" -> "status";
            case "season", "season_journey" -> "season";
            case "guild" -> "guild";
            default -> key;
        };
    }

    /**
     * Normalizes again so aliases get the right title: "stats" gives "Player Status", and any
     * unknown key gives "Score Ranking".
     */
    public static String defaultTitle(String key) {
        return switch (normalizeKey(key)) {
            case "status" -> "Player Status";
            case "season" -> "Season Journey";
            case "guild" -> "Guild Progress";
            default -> "Score Ranking";
        };
    }

    public record BoardState(String key, String title, List<String> lines, long updatedAtEpochMs) {
    }
}
