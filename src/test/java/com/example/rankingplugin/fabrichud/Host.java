package com.example.rankingplugin.fabrichud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.Launcher;

/** The mod booted from fabric.mod.json by the stand-in launcher, once a test JVM (one a test class), in a fresh game directory. */
final class Host {
    static final Path GAME_DIR = tempDir();
    static final Path LAYOUT = GAME_DIR.resolve("config/rankingplugin_fabric_hud.json");
    private static final List<String> OUT = new ArrayList<>();
    private static Launcher launcher;

    private Host() {
    }

    /** Types the lines as a player would and returns what was printed. */
    static String type(String... lines) {
        // Marks where this call's output begins, so lines from earlier calls and tests are left
        // out.
        int from = OUT.size();
        try {
            // The launcher boots on the first call and is then shared by every later test in this
            // JVM, so state carries over.
            if (launcher == null) {
                launcher = new Launcher(GAME_DIR, OUT::add);
            }
        } catch (ReflectiveOperationException | IOException ex) {
            throw new IllegalStateException(ex);
        }
        for (String line : lines) {
            launcher.handle(line);
        }
        return String.join("\n", OUT.subList(from, OUT.size()));
    }

    static JsonObject layout() {
        try {
            // Reads the saved file each time, so it shows what was last written to disk.
            return JsonParser.parseString(Files.readString(LAYOUT)).getAsJsonObject();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static JsonObject widget(String key) {
        return layout().getAsJsonObject(key);
    }

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("rphud-game");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
