/*
 * Client-side initializer for a HUD overlay that exchanges JSON over a custom play channel: one
 * serverbound payload type carries hello, heartbeat, profile pull and profile push messages, and
 * one clientbound type carries either HUD snapshots or profile envelopes. Incoming payloads are
 * moved to the client thread and routed by their "type" field. Layout edits mark the profile
 * dirty, and the end-of-tick handler flushes them at a throttled rate, so rapid edits become a
 * single push. Per-connection flags are reset on join and disconnect, and vanilla sidebar and boss
 * bars are suppressed only while the server is known to support the HUD.
 */
package com.example.rankingplugin.fabrichud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class RankingPluginFabricHudClient implements ClientModInitializer {
    public static final String MOD_ID = "rankingplugin_fabric_hud";
    public static final HudStateStore HUD_STATE = new HudStateStore();
    /**
     * Not final because resets, presets and server profiles swap in a whole new config object, so
     * callers should read this field each time rather than caching it.
     */
    public static HudLayoutConfig CONFIG = HudLayoutConfig.load();
    public static final Gson GSON = new Gson();
    private static final int PROTOCOL_VERSION = 1;
    /**
     * A heartbeat goes out once this much time has passed since the last hello or pull; both of
     * those stamp lastHelloAt.
     */
    private static final long HELLO_INTERVAL_MS = 45_000L;
    /**
     * Minimum gap between queued pushes, so a burst of edits coalesces: after a push at 0 ms, an
     * edit at 500 ms is sent on the first tick at or after 1200 ms.
     */
    private static final long PROFILE_PUSH_INTERVAL_MS = 1_200L;
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "general"));

    private static long lastHelloAt = 0L;
    private static long lastProfilePushAt = 0L;
    /**
     * Set by queueProfilePush and cleared by every push and by applying a server profile, so a
     * stale local edit is not sent back over a freshly received profile.
     */
    private static boolean profileDirty = false;
    private static String pendingProfileReason = "editor";
    /**
     * Limits the automatic seed upload to once per connection when the server reports it has no
     * stored profile.
     */
    private static boolean seededServerProfileThisConnection = false;
    /**
     * Set by a pull request and consumed by the next profile envelope, which applies the server
     * profile even when auto-sync is off.
     */
    private static boolean forceApplyNextServerProfile = false;
    static KeyMapping openEditorKey;

    @Override
    public void onInitializeClient() {
        PayloadTypeRegistry.serverboundPlay().register(HelloPayload.TYPE, HelloPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(HudSnapshotPayload.TYPE, HudSnapshotPayload.CODEC);
        // The receiver runs off the client thread, so handling is queued onto the client thread
        // before it touches the config or the HUD state.
        ClientPlayNetworking.registerGlobalReceiver(HudSnapshotPayload.TYPE, (payload, context) ->
            context.client().execute(() -> handleServerMessage(payload.json()))
        );

        // Default key: H.
        openEditorKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.rankingplugin_fabric_hud.open_editor",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_H,
                KEY_CATEGORY
        ));

        HudClientCommands.register();

        HudElementRegistry.attachElementAfter(
                VanillaHudElements.BOSS_BAR,
                Identifier.fromNamespaceAndPath(MOD_ID, "overlay"),
                (context, deltaTracker) -> {
                    // The overlay is skipped while the editor screen is open, so the in-game HUD
                    // is not drawn behind it.
                    if (!(Minecraft.getInstance().screen instanceof HudEditorScreen)) {
                        HudRenderer.render(context);
                    }
                }
        );
        // The vanilla scoreboard still renders unless hiding is enabled and the server has
        // confirmed HUD support, so servers without the plugin keep their sidebar.
        HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, original -> (context, deltaTracker) -> {
            if (!hideVanillaSidebar()) {
                original.extractRenderState(context, deltaTracker);
            }
        });
        HudElementRegistry.replaceElement(VanillaHudElements.BOSS_BAR, original -> (context, deltaTracker) -> {
            if (!hideVanillaBossBars()) {
                original.extractRenderState(context, deltaTracker);
            }
        });

        // Connection state is cleared before the hello is sent, so any reply is handled against
        // fresh per-connection flags.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            HUD_STATE.clearConnectionState();
            profileDirty = false;
            pendingProfileReason = "editor";
            seededServerProfileThisConnection = false;
            forceApplyNextServerProfile = false;
            sendHello("hello");
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            HUD_STATE.clearConnectionState();
            profileDirty = false;
            forceApplyNextServerProfile = false;
            seededServerProfileThisConnection = false;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued key press, and each press toggles the editor open or closed, so
            // two presses in one tick cancel each other out.
            while (openEditorKey.consumeClick()) {
                openEditor();
            }
            if (client.player == null) {
                return;
            }

            long now = System.currentTimeMillis();
            if (now - lastHelloAt >= HELLO_INTERVAL_MS) {
                sendHello("heartbeat");
            }
            // Checking canSend here means a dirty profile waits instead of being dropped while the
            // channel is unavailable.
            if (profileDirty && ClientPlayNetworking.canSend(HelloPayload.TYPE) && now - lastProfilePushAt >= PROFILE_PUSH_INTERVAL_MS) {
                sendProfilePush(pendingProfileReason);
            }
        });
    }

    public static void openEditor() {
        Minecraft client = Minecraft.getInstance();
        if (client.screen instanceof HudEditorScreen) {
            client.setScreen(null);
        } else {
            client.setScreen(new HudEditorScreen());
        }
    }

    public static boolean hideVanillaSidebar() {
        return CONFIG.hideVanillaSidebar && HUD_STATE.connectedServerSupportsHud();
    }

    public static boolean hideVanillaBossBars() {
        return CONFIG.hideVanillaBossBars && HUD_STATE.connectedServerSupportsHud();
    }

    public static void saveConfigAndMaybeSync(String reason) {
        CONFIG.clamp();
        CONFIG.save();
        queueProfilePush(reason, false);
    }

    public static void markCustomAndSave(String reason) {
        CONFIG.lastPreset = "custom";
        saveConfigAndMaybeSync(reason);
    }

    public static void resetAllConfig() {
        // The sync choice survives a reset, so resetting the layout does not also switch auto-sync
        // off.
        boolean sync = CONFIG.syncWithServer;
        CONFIG = HudLayoutConfig.defaults();
        CONFIG.syncWithServer = sync;
        saveConfigAndMaybeSync("reset_all");
    }

    public static void setSyncWithServer(boolean enabled) {
        CONFIG.syncWithServer = enabled;
        CONFIG.save();
        if (enabled) {
            // Turning sync on pulls the server copy without forcing it; it is applied because
            // syncWithServer is now true.
            requestServerProfile(false);
        }
    }

    public static void applyLocalPreset(String presetKey, boolean syncToServer) {
        boolean sync = CONFIG.syncWithServer;
        CONFIG = HudLayoutConfig.preset(presetKey);
        CONFIG.syncWithServer = sync;
        // The normalized key is stored, so lastPreset matches what preset() resolved rather than
        // the raw user input.
        CONFIG.lastPreset = HudLayoutConfig.normalizePresetKey(presetKey);
        CONFIG.save();
        if (syncToServer) {
            // Preset pushes are forced, so they are queued even with auto-sync off, provided the
            // channel can send.
            queueProfilePush("preset:" + CONFIG.lastPreset, true);
        }
    }

    public static boolean requestServerProfile(boolean forceApply) {
        if (!ClientPlayNetworking.canSend(HelloPayload.TYPE)) {
            feedback("このサーバーでは HUD プロフィール同期を利用できません。");
            return false;
        }
        // The flag is set before sending so it is in place when the reply envelope arrives.
        forceApplyNextServerProfile = forceApply;
        ClientPlayNetworking.send(new HelloPayload(GSON.toJson(baseMessage("profile_pull"))));
        lastHelloAt = System.currentTimeMillis();
        return true;
    }

    public static boolean pushProfileNow(String reason) {
        if (!ClientPlayNetworking.canSend(HelloPayload.TYPE)) {
            feedback("このサーバーでは HUD プロフィール同期を利用できません。");
            return false;
        }
        // Sends immediately, bypassing the throttle, but still updates lastProfilePushAt and
        // clears the dirty flag, so a pending queued push is absorbed.
        sendProfilePush(reason == null ? "manual" : reason);
        return true;
    }

    public static String statusSummary() {
        String server = HUD_STATE.connectedServerSupportsHud() ? "connected" : "offline";
        String sync = CONFIG.syncWithServer ? "auto-sync ON" : "auto-sync OFF";
        return "preset=" + CONFIG.lastPreset + ", " + sync + ", server=" + server;
    }

    public static void feedback(String text) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal("[RP HUD] " + text));
        }
    }

    private static void handleServerMessage(String json) {
        // Input that fails to parse as a JSON object, such as malformed text or a JSON array,
        // leaves root null and is passed raw to the snapshot handler.
        JsonObject root = null;
        try {
            root = GSON.fromJson(json, JsonObject.class);
        } catch (Throwable ignored) {
        }

        // Anything that is not a profile envelope is treated as a HUD snapshot.
        if (root == null) {
            HUD_STATE.applyJson(json);
            return;
        }

        // A message with no "type" field counts as a snapshot.
        String type = root.has("type") ? root.get("type").getAsString() : "snapshot";
        if ("profile".equalsIgnoreCase(type)) {
            HUD_STATE.markServerSupport();
            handleProfileEnvelope(root);
        } else {
            HUD_STATE.applyJson(json);
        }
    }

    private static void handleProfileEnvelope(JsonObject root) {
        boolean hasProfile = root.has("hasProfile") && root.get("hasProfile").getAsBoolean();
        boolean applyNow = root.has("applyNow") && root.get("applyNow").getAsBoolean();
        if (hasProfile && root.has("profile") && root.get("profile").isJsonObject()) {
            // The received profile is applied when auto-sync is on, when a forced pull is pending,
            // or when the server sets applyNow; otherwise the player is only told it can be
            // pulled.
            if (CONFIG.syncWithServer || forceApplyNextServerProfile || applyNow) {
                applyServerProfile(root.getAsJsonObject("profile"), root.has("preset") ? root.get("preset").getAsString() : null, root.has("updatedAt") ? root.get("updatedAt").getAsString() : null);
            } else {
                feedback("サーバー側プロフィールを受信しました。/rphud sync pull で適用できます。");
            }
        } else if (!hasProfile && CONFIG.syncWithServer && !seededServerProfileThisConnection) {
            seededServerProfileThisConnection = true;
            queueProfilePush("seed", true);
            feedback("サーバー側プロフィールが未登録のため、現在の HUD 設定をアップロードします。");
        }
        // Cleared on every envelope, whatever branch ran, so a forced pull affects at most one
        // reply.
        forceApplyNextServerProfile = false;
    }

    private static void applyServerProfile(JsonObject profile, String presetKey, String updatedAt) {
        try {
            boolean keepSync = CONFIG.syncWithServer;
            // A profile that carries only a "sidebar" section has it copied into "ranking" before
            // deserializing, which mutates the envelope's JSON object in place.
            if (!profile.has("ranking") && profile.has("sidebar")) {
                profile.add("ranking", profile.get("sidebar"));
            }
            HudLayoutConfig incoming = GSON.fromJson(profile, HudLayoutConfig.class);
            if (incoming == null) {
                feedback("サーバー側プロフィールの適用に失敗しました。");
                return;
            }
            // The local sync choice always wins over whatever the server profile holds.
            incoming.syncWithServer = keepSync;
            if (presetKey != null && !presetKey.isBlank()) {
                incoming.lastPreset = presetKey;
            }
            // Clamping happens before the swap, so out-of-range server values are never live in
            // CONFIG.
            incoming.clamp();
            CONFIG = incoming;
            CONFIG.save();
            // Clearing the dirty flag stops the next tick from pushing the just-received profile
            // back to the server.
            profileDirty = false;
            feedback("サーバー側プロフィールを適用しました" + (updatedAt == null || updatedAt.isBlank() ? "." : " (" + updatedAt + ")."));
        } catch (Throwable ex) {
            feedback("サーバー側プロフィールの適用に失敗しました: " + ex.getMessage());
        }
    }

    private static void queueProfilePush(String reason, boolean force) {
        // Unforced pushes are dropped when auto-sync is off; forced ones such as presets and
        // seeding go through.
        if (!force && !CONFIG.syncWithServer) {
            return;
        }
        // Without a sendable channel nothing is queued, so edits made while disconnected are not
        // pushed later unless the layout is changed or pushed again.
        if (!ClientPlayNetworking.canSend(HelloPayload.TYPE)) {
            return;
        }
        profileDirty = true;
        // A null or blank reason becomes "manual"; a later queue call overwrites the reason of an
        // earlier one that has not been sent yet.
        pendingProfileReason = reason == null || reason.isBlank() ? "manual" : reason;
    }

    private static void sendProfilePush(String reason) {
        JsonObject body = baseMessage("profile_push");
        body.addProperty("reason", reason == null ? "manual" : reason);
        body.addProperty("preset", CONFIG.lastPreset == null ? "custom" : CONFIG.lastPreset);
        // The whole current config is serialized as the profile, including the local
        // syncWithServer flag.
        body.add("profile", GSON.toJsonTree(CONFIG));
        ClientPlayNetworking.send(new HelloPayload(GSON.toJson(body)));
        lastProfilePushAt = System.currentTimeMillis();
        profileDirty = false;
    }

    private static void sendHello(String type) {
        // Returns before stamping lastHelloAt, so on a server without the channel the heartbeat
        // check is retried on every tick.
        if (!ClientPlayNetworking.canSend(HelloPayload.TYPE)) {
            return;
        }
        ClientPlayNetworking.send(new HelloPayload(GSON.toJson(baseMessage(type))));
        lastHelloAt = System.currentTimeMillis();
    }

    /**
     * Every outgoing message carries its type, a client version string and the protocol number,
     * and callers add their own fields to this object.
     */
    private static JsonObject baseMessage(String type) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("version", "1.2.0+26.1.2");
        body.addProperty("protocol", PROTOCOL_VERSION);
        return body;
    }
}
