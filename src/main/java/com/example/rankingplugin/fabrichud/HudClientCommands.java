/*
 * Builds the client-side /rphud command tree and turns each subcommand into a change on the shared
 * RankingPluginFabricHudClient.CONFIG layout or a call into RankingPluginFabricHudClient. Once
 * register() has subscribed to the client command registration event, the dispatcher routes each
 * parsed path to a small handler. Layout handlers edit a widget in place, then call
 * markCustomAndSave with a reason tag, then send chat feedback. Factory methods build the
 * per-widget opacity, scale, spacing and color branches, so every widget key gets the same
 * argument shape and range. Handlers return 1 on success and 0 when a step fails.
 */
package com.example.rankingplugin.fabrichud;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

public final class HudClientCommands {
    private HudClientCommands() {}

    /**
     * Only subscribes a listener; the command tree is built and added to the dispatcher when
     * Fabric fires the client command registration event.
     */
    public static void register() {
        // Bare /rphud and /rphud show both print statusText(). In the toggle group "sidebar" is
        // rewritten to ranking before the widget lookup, while the opacity, scale, spacing and
        // color groups pass "sidebar" unchanged to CONFIG.widget. Under vanilla, on hides the
        // vanilla element and off shows it again. Numeric arguments carry their ranges in
        // FloatArgumentType, so Brigadier rejects out-of-range input while parsing and the setters
        // never receive it.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            ClientCommands.literal("rphud")
                .executes(ctx -> {
                    ctx.getSource().sendFeedback(Component.literal(statusText()));
                    return 1;
                })
                .then(ClientCommands.literal("editor")
                    .executes(ctx -> {
                        // The editor is opened before the confirmation is sent, so the message
                        // follows the screen change.
                        RankingPluginFabricHudClient.openEditor();
                        ctx.getSource().sendFeedback(Component.literal("HUD エディタを開きました。"));
                        return 1;
                    }))
                .then(ClientCommands.literal("show")
                    .executes(ctx -> {
                        ctx.getSource().sendFeedback(Component.literal(statusText()));
                        return 1;
                    }))
                .then(ClientCommands.literal("preset")
                    .then(ClientCommands.literal("default").executes(ctx -> applyPreset(ctx, "default")))
                    .then(ClientCommands.literal("compact").executes(ctx -> applyPreset(ctx, "compact")))
                    .then(ClientCommands.literal("minimal").executes(ctx -> applyPreset(ctx, "minimal")))
                    .then(ClientCommands.literal("bossfocus").executes(ctx -> applyPreset(ctx, "bossfocus"))))
                .then(ClientCommands.literal("toggle")
                    .then(ClientCommands.literal("ranking").executes(ctx -> toggleWidget(ctx, "ranking")))
                    .then(ClientCommands.literal("status").executes(ctx -> toggleWidget(ctx, "status")))
                    .then(ClientCommands.literal("season").executes(ctx -> toggleWidget(ctx, "season")))
                    .then(ClientCommands.literal("guild").executes(ctx -> toggleWidget(ctx, "guild")))
                    // "sidebar" is an alias for the ranking widget
                    .then(ClientCommands.literal("sidebar").executes(ctx -> toggleWidget(ctx, "ranking")))
                    .then(ClientCommands.literal("boss").executes(ctx -> toggleWidget(ctx, "boss"))))
                .then(ClientCommands.literal("vanilla")
                    .then(ClientCommands.literal("sidebar")
                        .then(ClientCommands.literal("on").executes(ctx -> setVanillaHidden(ctx, "sidebar", true)))
                        .then(ClientCommands.literal("off").executes(ctx -> setVanillaHidden(ctx, "sidebar", false))))
                    .then(ClientCommands.literal("boss")
                        .then(ClientCommands.literal("on").executes(ctx -> setVanillaHidden(ctx, "boss", true)))
                        .then(ClientCommands.literal("off").executes(ctx -> setVanillaHidden(ctx, "boss", false)))))
                .then(ClientCommands.literal("opacity")
                    .then(opacityBranch("ranking"))
                    .then(opacityBranch("status"))
                    .then(opacityBranch("season"))
                    .then(opacityBranch("guild"))
                    .then(opacityBranch("boss"))
                    .then(opacityBranch("sidebar")))
                .then(ClientCommands.literal("scale")
                    .then(scaleBranch("ranking"))
                    .then(scaleBranch("status"))
                    .then(scaleBranch("season"))
                    .then(scaleBranch("guild"))
                    .then(scaleBranch("boss"))
                    .then(scaleBranch("sidebar")))
                .then(ClientCommands.literal("spacing")
                    .then(spacingBranch("ranking"))
                    .then(spacingBranch("status"))
                    .then(spacingBranch("season"))
                    .then(spacingBranch("guild"))
                    .then(spacingBranch("boss"))
                    .then(spacingBranch("sidebar")))
                .then(ClientCommands.literal("color")
                    .then(colorBranch("ranking"))
                    .then(colorBranch("status"))
                    .then(colorBranch("season"))
                    .then(colorBranch("guild"))
                    .then(colorBranch("boss"))
                    .then(colorBranch("sidebar")))
                .then(ClientCommands.literal("sync")
                    .then(ClientCommands.literal("push")
                        .executes(ctx -> {
                            // pushProfileNow reports failure by returning false; this handler then
                            // returns 0 and adds no message of its own. "manual_push" is the
                            // reason tag passed along.
                            if (!RankingPluginFabricHudClient.pushProfileNow("manual_push")) {
                                return 0;
                            }
                            ctx.getSource().sendFeedback(Component.literal("現在の HUD 設定をサーバーへ送信しました。"));
                            return 1;
                        }))
                    .then(ClientCommands.literal("pull")
                        .executes(ctx -> {
                            // Same pattern as push: a false return yields 0 with no extra
                            // feedback, and the success message only confirms that the request was
                            // made, not that a profile arrived.
                            if (!RankingPluginFabricHudClient.requestServerProfile(true)) {
                                return 0;
                            }
                            ctx.getSource().sendFeedback(Component.literal("サーバー側プロフィールの取得を要求しました。"));
                            return 1;
                        }))
                    .then(ClientCommands.literal("auto")
                        .then(ClientCommands.literal("on").executes(ctx -> setAutoSync(ctx, true)))
                        .then(ClientCommands.literal("off").executes(ctx -> setAutoSync(ctx, false)))))
        ));
    }

    /**
     * The lambda captures widgetKey, so each literal writes its own widget; opacity accepts 0.15
     * to 1.0 inclusive.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> opacityBranch(String widgetKey) {
        return ClientCommands.literal(widgetKey)
            .then(ClientCommands.argument("value", FloatArgumentType.floatArg(0.15F, 1.0F))
                .executes(ctx -> setOpacity(ctx, widgetKey, FloatArgumentType.getFloat(ctx, "value"))));
    }

    /**
     * Scale accepts 0.7 to 2.0 inclusive, with the same per-widget capture as opacityBranch.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> scaleBranch(String widgetKey) {
        return ClientCommands.literal(widgetKey)
            .then(ClientCommands.argument("value", FloatArgumentType.floatArg(0.7F, 2.0F))
                .executes(ctx -> setScale(ctx, widgetKey, FloatArgumentType.getFloat(ctx, "value"))));
    }

    /**
     * Line spacing accepts 0.65 to 1.8 inclusive.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> spacingBranch(String widgetKey) {
        return ClientCommands.literal(widgetKey)
            .then(ClientCommands.argument("value", FloatArgumentType.floatArg(0.65F, 1.8F))
                .executes(ctx -> setLineSpacing(ctx, widgetKey, FloatArgumentType.getFloat(ctx, "value"))));
    }

    /**
     * Each of the three part literals takes one word() token. word() accepts only characters
     * allowed in an unquoted Brigadier string (digits, letters, _ - . +), so input such as FFAA33
     * or 0xFFAA33 reaches parseHex, while a leading '#' stops at the parser.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> colorBranch(String widgetKey) {
        return ClientCommands.literal(widgetKey)
            .then(ClientCommands.literal("accent")
                .then(ClientCommands.argument("hex", StringArgumentType.word())
                    .executes(ctx -> setColor(ctx, widgetKey, "accent", StringArgumentType.getString(ctx, "hex")))))
            .then(ClientCommands.literal("background")
                .then(ClientCommands.argument("hex", StringArgumentType.word())
                    .executes(ctx -> setColor(ctx, widgetKey, "background", StringArgumentType.getString(ctx, "hex")))))
            .then(ClientCommands.literal("text")
                .then(ClientCommands.argument("hex", StringArgumentType.word())
                    .executes(ctx -> setColor(ctx, widgetKey, "text", StringArgumentType.getString(ctx, "hex")))));
    }

    /**
     * Delegates entirely to applyLocalPreset and always reports success, echoing the preset key
     * that was chosen.
     */
    private static int applyPreset(CommandContext<FabricClientCommandSource> ctx, String presetKey) {
        RankingPluginFabricHudClient.applyLocalPreset(presetKey, true);
        ctx.getSource().sendFeedback(Component.literal("HUD プリセットを " + presetKey + " に変更しました。"));
        return 1;
    }

    /**
     * The flip happens on the stored widget before markCustomAndSave, so the saved state already
     * holds the new value. Running the command twice restores the original state.
     */
    private static int toggleWidget(CommandContext<FabricClientCommandSource> ctx, String widgetKey) {
        HudLayoutConfig.Widget widget = widget(widgetKey);
        widget.enabled = !widget.enabled;
        RankingPluginFabricHudClient.markCustomAndSave("toggle_widget");
        ctx.getSource().sendFeedback(Component.literal(label(widgetKey) + " を " + (widget.enabled ? "ON" : "OFF") + " にしました。"));
        return 1;
    }

    /**
     * Only a key that normalizes to "boss" sets hideVanillaBossBars. Every other key, including
     * "sidebar", sets hideVanillaSidebar.
     */
    private static int setVanillaHidden(CommandContext<FabricClientCommandSource> ctx, String widgetKey, boolean hidden) {
        if ("boss".equals(HudLayoutConfig.normalizeWidgetKey(widgetKey))) {
            RankingPluginFabricHudClient.CONFIG.hideVanillaBossBars = hidden;
        } else {
            RankingPluginFabricHudClient.CONFIG.hideVanillaSidebar = hidden;
        }
        RankingPluginFabricHudClient.markCustomAndSave("toggle_vanilla");
        ctx.getSource().sendFeedback(Component.literal("バニラ " + label(widgetKey) + " の非表示を " + (hidden ? "ON" : "OFF") + " にしました。"));
        return 1;
    }

    /**
     * The feedback rounds to a whole percent, e.g. 0.15 becomes Math.round(15.0) = "15%".
     */
    private static int setOpacity(CommandContext<FabricClientCommandSource> ctx, String widgetKey, float value) {
        widget(widgetKey).opacity = value;
        RankingPluginFabricHudClient.markCustomAndSave("opacity");
        ctx.getSource().sendFeedback(Component.literal(label(widgetKey) + " の透明度を " + Math.round(value * 100.0F) + "% にしました。"));
        return 1;
    }

    /**
     * Shown as a percentage, e.g. 1.25 becomes "125%".
     */
    private static int setScale(CommandContext<FabricClientCommandSource> ctx, String widgetKey, float value) {
        widget(widgetKey).scale = value;
        RankingPluginFabricHudClient.markCustomAndSave("scale");
        ctx.getSource().sendFeedback(Component.literal(label(widgetKey) + " のスケールを " + Math.round(value * 100.0F) + "% にしました。"));
        return 1;
    }

    /**
     * Locale.ROOT keeps a '.' decimal separator whatever the client locale is, e.g. 1.2 is shown
     * as "1.20".
     */
    private static int setLineSpacing(CommandContext<FabricClientCommandSource> ctx, String widgetKey, float value) {
        widget(widgetKey).lineSpacing = value;
        RankingPluginFabricHudClient.markCustomAndSave("line_spacing");
        ctx.getSource().sendFeedback(Component.literal(label(widgetKey) + " の行間を " + String.format(Locale.ROOT, "%.2f", value) + " にしました。"));
        return 1;
    }

    /**
     * The hex is parsed before the widget is touched, so a bad value leaves the config unchanged
     * and unsaved and returns 0.
     */
    private static int setColor(CommandContext<FabricClientCommandSource> ctx, String widgetKey, String part, String rawHex) {
        final int rgb;
        try {
            rgb = parseHex(rawHex);
        } catch (IllegalArgumentException ex) {
            ctx.getSource().sendError(Component.literal("色は RRGGBB 形式で指定してください。例: FFAA33"));
            return 0;
        }
        HudLayoutConfig.Widget widget = widget(widgetKey);
        // Part names other than the three known ones send an error and return before
        // markCustomAndSave, so nothing is persisted.
        switch (part) {
            case "accent" -> widget.accentColor = rgb;
            case "background" -> widget.backgroundColor = rgb;
            case "text" -> widget.textColor = rgb;
            default -> {
                ctx.getSource().sendError(Component.literal("色種別は accent / background / text のいずれかです。"));
                return 0;
            }
        }
        RankingPluginFabricHudClient.markCustomAndSave("color");
        // %06X zero-pads to six digits, e.g. 0x0000FF is shown as "#0000FF" rather than "#FF".
        ctx.getSource().sendFeedback(Component.literal(label(widgetKey) + " の " + part + " 色を #" + String.format("%06X", rgb & 0xFFFFFF) + " にしました。"));
        return 1;
    }

    /**
     * All persistence and sync behaviour of the flag lives in setSyncWithServer; this handler only
     * reports the new state.
     */
    private static int setAutoSync(CommandContext<FabricClientCommandSource> ctx, boolean enabled) {
        RankingPluginFabricHudClient.setSyncWithServer(enabled);
        ctx.getSource().sendFeedback(Component.literal("サーバー自動同期を " + (enabled ? "ON" : "OFF") + " にしました。"));
        return 1;
    }

    /**
     * The summary text comes entirely from statusSummary; only the "HUD status: " prefix is added
     * here.
     */
    private static String statusText() {
        return "HUD status: " + RankingPluginFabricHudClient.statusSummary();
    }

    /**
     * Every setter writes through the object returned here and then calls markCustomAndSave.
     */
    private static HudLayoutConfig.Widget widget(String widgetKey) {
        return RankingPluginFabricHudClient.CONFIG.widget(widgetKey);
    }

    /**
     * The key is normalized first. Any result other than the four listed cases, such as the
     * ranking widget's key, falls to the default "Score Ranking HUD".
     */
    private static String label(String widgetKey) {
        return switch (HudLayoutConfig.normalizeWidgetKey(widgetKey)) {
            case "status" -> "Status HUD";
            case "season" -> "Season HUD";
            case "guild" -> "Guild HUD";
            case "boss" -> "Boss HUD";
            default -> "Score Ranking HUD";
        };
    }

    /**
     * Null becomes an empty string and fails the pattern check. Example: " #ffaa33" is trimmed and
     * uppercased to "#FFAA33", stripped to "FFAA33", and parsed to 0xFFAA33 = 16755251.
     */
    private static int parseHex(String raw) {
        String value = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        if (value.startsWith("#")) value = value.substring(1);
        // '#' is stripped before "0X", so "#0xff00ff" also reduces to "FF00FF".
        if (value.startsWith("0X")) value = value.substring(2);
        // Exactly six hex digits are required, so short forms such as "FA3" or an eight-digit ARGB
        // value throw and setColor reports the format error.
        if (!value.matches("[0-9A-F]{6}")) throw new IllegalArgumentException("hex color must be RRGGBB");
        return Integer.parseInt(value, 16) & 0xFFFFFF;
    }
}
