// Stand-in for the host (Fabric Loader inside the Minecraft client, which cannot run here): it loads the mod
// as Fabric Loader does, then plays Minecraft's part for each line typed and prints what the player would see.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;

public final class Launcher {
    private final Consumer<String> out;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final RankingPluginServer server;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource commandSource = new FabricClientCommandSource();
    private boolean onPluginServer;

    /** Loads the mod from fabric.mod.json with the given game directory; what the player sees goes to out. */
    public Launcher(Path gameDir, Consumer<String> out) throws ReflectiveOperationException, IOException {
        this.out = out;
        this.server = new RankingPluginServer(out);
        minecraft.setDisplay(out);
        FabricLoader.getInstance().setGameDir(gameDir);
        JsonObject mod;
        try (Reader reader = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Runs only the client entrypoints, each by its no-argument constructor; Fabric Loader
        // runs the main entrypoints first.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        // Registers commands once at load with a null build context; Fabric API fires this
        // callback on each join, once the server's command tree arrives.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        out.accept("Loaded " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
    }

    public static void main(String[] args) throws Exception {
        PrintStream console = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Launcher launcher = new Launcher(Path.of(args.length > 0 ? args[0] : ""), console::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && launcher.handle(line); line = in.readLine()) {
            // each line handled in turn
        }
    }

    /** Plays one typed line; false once the line is quit. */
    public boolean handle(String line) {
        String[] words = line.strip().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            if (words[0].startsWith("/")) {
                dispatcher.execute(line.strip().substring(1), commandSource);
                return true;
            }
            switch (words[0]) {
                case "" -> {
                }
                case "quit" -> {
                    return false;
                }
                case "join" -> join("vanilla".equals(rest) ? Set.of() : RankingPluginServer.CHANNELS);
                case "leave" -> leave();
                case "server" -> {
                    if (!onPluginServer) {
                        out.accept("(not connected to the RankingPlugin server)");
                    } else {
                        server.send(rest);
                    }
                }
                case "boss" -> boss(rest);
                case "key" -> key(rest);
                case "click", "drag" -> mouse(numbers(rest, "click".equals(words[0]) ? 2 : 4));
                case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                case "frame" -> frame();
                default -> out.accept("(unknown line: " + line + ")");
            }
        } catch (CommandSyntaxException ex) {
            out.accept("[error] " + ex.getMessage());
        } catch (RuntimeException ex) {
            out.accept("(bad line: " + line + " - " + ex + ")");
        }
        return true;
    }

    private void join(Set<Identifier> channels) {
        if (minecraft.player != null) {
            leave();
        }
        minecraft.player = new LocalPlayer();
        onPluginServer = !channels.isEmpty();
        ClientPlayNetworking.connect(channels, server::receive);
        // The connection handler and packet sender are null here and on disconnect, where Fabric
        // API passes real ones.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, minecraft);
    }

    private void leave() {
        if (minecraft.player == null) {
            return;
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, minecraft);
        ClientPlayNetworking.disconnect();
        minecraft.player = null;
        onPluginServer = false;
    }

    private void boss(String rest) {
        if ("clear".equals(rest)) {
            minecraft.gui.getBossOverlay().reset();
            return;
        }
        String[] parts = rest.split(" ", 3);
        BossEvent.BossBarColor color = BossEvent.BossBarColor.valueOf(parts[1].toUpperCase(Locale.ROOT));
        minecraft.gui.getBossOverlay().add(new LerpingBossEvent(UUID.randomUUID(), Component.literal(parts[2]), Float.parseFloat(parts[0]), color));
    }

    /** A key press goes to the open screen, else to the key mappings, which the next tick reads. */
    private void key(String name) {
        // Reads only the first character as an uppercase letter, which matches GLFW's codes for A
        // to Z; no scancode or modifiers are sent.
        int code = "ESCAPE".equalsIgnoreCase(name) ? InputConstants.KEY_ESCAPE : Character.toUpperCase(name.charAt(0));
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(new KeyEvent(code, 0, 0));
        } else {
            KeyMapping.click(code);
            tick(1);
        }
    }

    /** A left press at the first point, a drag to the last one if there are two, and the release there. */
    private void mouse(double[] at) {
        if (minecraft.screen == null) {
            out.accept("(no screen open)");
            return;
        }
        double endX = at[at.length - 2];
        double endY = at[at.length - 1];
        // Always reports a single click; Minecraft sets the double-click flag from the time
        // between presses.
        minecraft.screen.mouseClicked(new MouseButtonEvent(at[0], at[1], 0), false);
        if (at.length == 4 && minecraft.screen != null) {
            minecraft.screen.mouseDragged(new MouseButtonEvent(endX, endY, 0), endX - at[0], endY - at[1]);
        }
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(new MouseButtonEvent(endX, endY, 0));
        }
    }

    /** Client ticks 50 ms apart: queued tasks, then END_CLIENT_TICK. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            minecraft.runAllTasks();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
            try {
                // Sleeps so ticks stand 50 ms apart as at Minecraft's 20 ticks a second; an
                // interrupt ends the remaining ticks.
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** One frame: queued tasks, every HUD element in order, then the open screen; one line a draw. */
    private void frame() {
        minecraft.runAllTasks();
        GuiGraphicsExtractor context = new GuiGraphicsExtractor();
        // Frames run only on request, with no timing between them: the HUD gets DeltaTracker.ZERO
        // and the screen mouse 0,0.
        HudElementRegistry.extractAll(context, DeltaTracker.ZERO);
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(context, 0, 0, 0.0F);
        }
        out.accept("frame: " + context.draws().size() + " draws");
        context.draws().forEach(draw -> out.accept("  " + draw));
    }

    private static double[] numbers(String text, int count) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length != count) {
            throw new IllegalArgumentException("expected " + count + " numbers");
        }
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = Double.parseDouble(parts[i]);
        }
        return values;
    }
}
