// Stand-in for the Minecraft 26.1.2 client (not served by any registry here): a plain stand-in with only what the mod and the launcher call.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public Screen screen;
    public LocalPlayer player;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Consumer<String> display = System.out::println;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this);
        }
    }

    /** Queues a task for the client thread; it runs before the next tick or frame. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /** Host: where the lines the player sees (chat) go. */
    public void setDisplay(Consumer<String> display) {
        this.display = display;
    }

    public void show(String line) {
        display.accept(line);
    }
}
