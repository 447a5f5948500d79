/*
 * Holds the client HUD layout: three visibility flags, the name of the last applied preset, and
 * five positioned widgets, stored as pretty-printed JSON in the Fabric config directory. load()
 * reads that file, copies a legacy "sidebar" object into "ranking" when only the old key exists,
 * and deserializes it with Gson. When no file exists, load() writes the defaults. defaults(),
 * preset(), load() and save() all end in clamp(). clamp() fills missing widgets from the default
 * factories, forces each widget's numbers into fixed ranges and refreshes the sidebar alias, so
 * callers always receive a normalized config.
 */
package com.example.rankingplugin.fabrichud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

public final class HudLayoutConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, when the class initializes, against the directory Fabric reports as its
     * config directory.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("rankingplugin_fabric_hud.json");
    /**
     * Immutable list, so the reference handed out by presetKeys() cannot be changed by callers;
     * normalizePresetKey accepts only these names.
     */
    private static final List<String> PRESET_KEYS = List.of("default", "compact", "minimal", "bossfocus");

    public boolean hideVanillaSidebar = true;
    public boolean hideVanillaBossBars = true;
    public boolean syncWithServer = true;
    /**
     * Presets set this to their normalized key; clamp() turns a null or blank value into "custom"
     * but keeps any other string, even one that is not a preset key.
     */
    public String lastPreset = "default";

    // Legacy alias of the ranking widget; migrated into ranking on load and kept in sync by clamp().
    @Deprecated public Widget sidebar;

    /**
     * Gson builds instances through the implicit no-arg constructor, so these initializers run
     * first and any widget absent from the JSON keeps its default; a widget given as JSON null is
     * left null and refilled by clamp().
     */
    public Widget ranking = defaultRanking();
    public Widget status = defaultStatus();
    public Widget season = defaultSeason();
    public Widget guild = defaultGuild();
    public Widget bossBars = defaultBossBars();

    public static HudLayoutConfig load() {
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE)) {
                // An empty file parses to JSON null and a top-level array or primitive is not an
                // object; getAsJsonObject then throws IllegalStateException, which is caught
                // below.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // Example: a file holding only {"sidebar":{...}} gains a "ranking" entry pointing
                // at the same element, so the old layout lands in ranking and is not replaced by
                // defaults.
                if (!root.has("ranking") && root.has("sidebar")) {
                    root.add("ranking", root.get("sidebar"));
                }
                HudLayoutConfig config = GSON.fromJson(root, HudLayoutConfig.class);
                // A null result falls through to the code below, which writes fresh defaults over
                // the file.
                if (config != null) {
                    config.clamp();
                    return config;
                }
            } catch (IOException | IllegalStateException | JsonParseException ignored) {
                // An unreadable file is kept as it is, not overwritten with the defaults
                return defaults();
            }
        }

        // Reached when no file exists or deserialization produced null; saving here creates the
        // file with the default layout.
        HudLayoutConfig config = defaults();
        config.save();
        return config;
    }

    public static HudLayoutConfig defaults() {
        HudLayoutConfig config = new HudLayoutConfig();
        config.lastPreset = "default";
        config.clamp();
        return config;
    }

    public static List<String> presetKeys() {
        return PRESET_KEYS;
    }

    /**
     * Case-insensitive and trimmed: " Compact " becomes "compact", while null, blank and unknown
     * names such as "wide" all become "default".
     */
    public static String normalizePresetKey(String raw) {
        if (raw == null || raw.isBlank()) {
            return "default";
        }
        String key = raw.toLowerCase(Locale.ROOT).trim();
        return PRESET_KEYS.contains(key) ? key : "default";
    }

    /**
     * The three visibility flags are forced on for every preset, and any unrecognized key builds
     * the default layout with lastPreset "default".
     */
    public static HudLayoutConfig preset(String rawKey) {
        String key = normalizePresetKey(rawKey);
        HudLayoutConfig config = new HudLayoutConfig();
        config.hideVanillaSidebar = true;
        config.hideVanillaBossBars = true;
        config.syncWithServer = true;
        config.lastPreset = key;

        switch (key) {
            case "compact" -> {
                // Argument order is x, y, width, scale, enabled, opacity, accent, background,
                // text; this nine-argument form leaves lineSpacing at 1.0.
                config.ranking = new Widget(6, 20, 156, 0.92F, true, 0.78F, 0x2D6C9B, 0x101010, 0xFFFFFF);
                config.status = new Widget(6, 126, 178, 0.88F, true, 0.74F, 0x3D8FA8, 0x101010, 0xFFFFFF);
                config.season = new Widget(190, 20, 158, 0.86F, false, 0.7F, 0xA86F2D, 0x101010, 0xFFFFFF);
                config.guild = new Widget(190, 140, 158, 0.86F, false, 0.7F, 0x8A4DAD, 0x101010, 0xFFFFFF);
                config.bossBars = new Widget(372, 40, 220, 0.92F, true, 0.78F, 0x2D9B5E, 0x101010, 0xFFFFFF);
            }
            case "minimal" -> {
                config.ranking = new Widget(8, 22, 148, 0.84F, true, 0.58F, 0x3D8FA8, 0x0F1418, 0xF6F0D8);
                config.status = new Widget(8, 118, 168, 0.80F, true, 0.54F, 0x3D8FA8, 0x0F1418, 0xF6F0D8);
                config.season = new Widget(184, 22, 154, 0.80F, false, 0.52F, 0xA86F2D, 0x0F1418, 0xF6F0D8);
                config.guild = new Widget(184, 130, 154, 0.80F, false, 0.52F, 0x8A4DAD, 0x0F1418, 0xF6F0D8);
                config.bossBars = new Widget(360, 46, 206, 0.84F, true, 0.54F, 0x4BAA92, 0x0F1418, 0xF6F0D8);
            }
            case "bossfocus" -> {
                config.ranking = new Widget(8, 24, 154, 0.90F, true, 0.70F, 0x2D6C9B, 0x101010, 0xFFFFFF);
                config.status = new Widget(8, 130, 176, 0.86F, true, 0.66F, 0x3D8FA8, 0x101010, 0xFFFFFF);
                config.season = new Widget(198, 24, 158, 0.86F, false, 0.65F, 0xA86F2D, 0x101010, 0xFFFFFF);
                config.guild = new Widget(198, 146, 158, 0.86F, false, 0.65F, 0x8A4DAD, 0x101010, 0xFFFFFF);
                config.bossBars = new Widget(384, 56, 268, 1.04F, true, 0.88F, 0xA86F2D, 0x101010, 0xFFFFFF);
            }
            default -> {
                // Covers both the explicit "default" key and everything normalizePresetKey maps to
                // it.
                config.ranking = defaultRanking();
                config.status = defaultStatus();
                config.season = defaultSeason();
                config.guild = defaultGuild();
                config.bossBars = defaultBossBars();
            }
        }

        config.clamp();
        return config;
    }

    public static Widget defaultRanking() {
        return new Widget(8, 24, 166, 1.00F, true, 0.82F, 0x2D6C9B, 0x101010, 0xFFFFFF);
    }

    public static Widget defaultStatus() {
        return new Widget(8, 156, 210, 1.00F, true, 0.80F, 0x3D8FA8, 0x101010, 0xFFFFFF);
    }

    /**
     * Returns a new widget equal to defaultRanking(), matching the legacy sidebar alias.
     */
    public static Widget defaultSidebar() {
        return defaultRanking();
    }

    public static Widget defaultSeason() {
        return new Widget(186, 24, 176, 0.94F, false, 0.76F, 0xA86F2D, 0x101010, 0xFFFFFF);
    }

    public static Widget defaultGuild() {
        return new Widget(186, 172, 172, 0.92F, false, 0.74F, 0x8A4DAD, 0x101010, 0xFFFFFF);
    }

    public static Widget defaultBossBars() {
        return new Widget(394, 72, 260, 1.00F, true, 0.82F, 0x2D9B5E, 0x101010, 0xFFFFFF);
    }

    /**
     * Returns the live field, so changes made through it alter this config; for example
     * "boss_bars" normalizes to "boss" and yields bossBars, while unknown keys yield ranking.
     */
    public Widget widget(String key) {
        return switch (normalizeWidgetKey(key)) {
            case "status" -> status;
            case "season" -> season;
            case "guild" -> guild;
            case "boss" -> bossBars;
            default -> ranking;
        };
    }

    /**
     * Unlike HudStateStore.normalizeKey, unknown names collapse to "ranking" instead of being
     * kept, and boss aliases are recognized; null also gives "ranking".
     */
    public static String normalizeWidgetKey(String raw) {
        if (raw == null) {
            return "ranking";
        }
        String key = raw.toLowerCase(Locale.ROOT).trim();
        return switch (key) {
            case "sidebar", "score", "scores", "ranking" -> "ranking";
            case "status", "stats", "player", "player_status", "self" -> "status";
            case "season", "season_journey" -> "season";
            case "guild" -> "guild";
            case "boss", "bossbars", "boss_bars" -> "boss";
            default -> "ranking";
        };
    }

    public void clamp() {
        // The alias is used only when ranking is missing, and it is copied so the two fields never
        // share one instance.
        if (ranking == null && sidebar != null) {
            ranking = sidebar.copy();
        }
        if (ranking == null) {
            ranking = defaultRanking();
        }
        if (status == null) {
            status = defaultStatus();
        }
        if (season == null) {
            season = defaultSeason();
        }
        if (guild == null) {
            guild = defaultGuild();
        }
        if (bossBars == null) {
            bossBars = defaultBossBars();
        }
        // Runs after every null has been replaced, so normalizeWidget always receives a widget;
        // each call builds a fresh default to borrow fallback values from.
        normalizeWidget(ranking, defaultRanking());
        normalizeWidget(status, defaultStatus());
        normalizeWidget(season, defaultSeason());
        normalizeWidget(guild, defaultGuild());
        normalizeWidget(bossBars, defaultBossBars());
        // Mirror the ranking widget into the legacy alias.
        sidebar = ranking.copy();
        lastPreset = lastPreset == null || lastPreset.isBlank() ? "custom" : lastPreset;
    }

    /**
     * Clamping first means the file always holds normalized values; write failures are swallowed,
     * leaving the in-memory config unchanged and the file as it was or partly written.
     */
    public void save() {
        clamp();
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Non-positive values are replaced by the default's before clamping. For example, ranking with
     * scale 0 takes 1.00, opacity 0.05 rises to 0.15, width -5 takes 166, width 50 rises to 96,
     * negative x becomes 0, and colour 0xFF2D6C9B loses its top byte to 0x2D6C9B.
     */
    private static void normalizeWidget(Widget widget, Widget defaults) {
        widget.scale = clampScale(widget.scale <= 0.0F ? defaults.scale : widget.scale);
        widget.opacity = clampOpacity(widget.opacity <= 0.0F ? defaults.opacity : widget.opacity);
        widget.lineSpacing = clampLineSpacing(widget.lineSpacing <= 0.0F ? defaults.lineSpacing : widget.lineSpacing);
        widget.width = Math.max(96, widget.width <= 0 ? defaults.width : widget.width);
        widget.x = Math.max(0, widget.x);
        widget.y = Math.max(0, widget.y);
        widget.accentColor &= 0xFFFFFF;
        widget.backgroundColor &= 0xFFFFFF;
        widget.textColor &= 0xFFFFFF;
    }

    /**
     * Scale range 0.70 to 2.00, so 3.5 becomes 2.0 and 0.5 becomes 0.70.
     */
    private static float clampScale(float value) {
        return Math.max(0.70F, Math.min(2.00F, value));
    }

    /**
     * Opacity range 0.15 to 1.00.
     */
    private static float clampOpacity(float value) {
        return Math.max(0.15F, Math.min(1.00F, value));
    }

    /**
     * Line spacing range 0.65 to 1.80.
     */
    private static float clampLineSpacing(float value) {
        return Math.max(0.65F, Math.min(1.80F, value));
    }

    /**
     * Mutable layout for one HUD panel; colours are 24-bit RGB ints once normalized, and position,
     * width and scale have no field defaults, so a Gson-built widget starts with zeros that
     * normalizeWidget replaces or clamps.
     */
    public static final class Widget {
        public int x;
        public int y;
        public int width;
        public float scale;
        public boolean enabled = true;
        public float opacity = 0.82F;
        public float lineSpacing = 1.0F;
        public int accentColor = 0x2D6C9B;
        public int backgroundColor = 0x101010;
        public int textColor = 0xFFFFFF;

        public Widget(int x, int y, int width, float scale, boolean enabled, float opacity, int accentColor, int backgroundColor, int textColor) {
            this(x, y, width, scale, enabled, opacity, 1.0F, accentColor, backgroundColor, textColor);
        }

        public Widget(int x, int y, int width, float scale, boolean enabled, float opacity, float lineSpacing, int accentColor, int backgroundColor, int textColor) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.scale = scale;
            this.enabled = enabled;
            this.opacity = opacity;
            this.lineSpacing = lineSpacing;
            this.accentColor = accentColor;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        /**
         * Used by Gson during deserialization; the field initializers above supply enabled,
         * opacity, line spacing and colours.
         */
        public Widget() {
        }

        /**
         * Copies all ten fields into a new, independent widget.
         */
        public Widget copy() {
            return new Widget(x, y, width, scale, enabled, opacity, lineSpacing, accentColor, backgroundColor, textColor);
        }
    }
}
