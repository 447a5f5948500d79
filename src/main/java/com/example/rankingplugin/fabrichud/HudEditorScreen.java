/*
 * An in-game editor for the HUD layout kept in RankingPluginFabricHudClient.CONFIG. init lays out
 * a grid of buttons that act on the widget named by selection. Each edit changes CONFIG, saves it,
 * and then calls refresh, which opens a fresh instance so every label is rebuilt from the new
 * values. A left click outside the panel hit-tests the HUD widgets and starts a drag that moves
 * the widget under the cursor; releasing saves the move. Closing the screen saves the config, may
 * sync it, and returns to the game.
 */
package com.example.rankingplugin.fabrichud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class HudEditorScreen extends Screen {
    /**
     * The panel spans x 8 to 424 and y 8 to 256. Rows are ROW_H apart and hold buttons 20 high,
     * which leaves a 2 px gap between rows.
     */
    private static final int PANEL_X = 8;
    private static final int PANEL_Y = 8;
    private static final int PANEL_W = 416;
    private static final int PANEL_H = 248;
    private static final int ROW_H = 22;
    private static final int BUTTON_W = 76;

    /**
     * Colour cycles used by nextColor. The entries are plain RGB values with no alpha bits.
     */
    private static final int[] ACCENT_PALETTE = new int[] { 0x2D6C9B, 0x3D8FA8, 0x2D9B5E, 0xA86F2D, 0x8A4DAD, 0xA33A3A };
    private static final int[] BACKGROUND_PALETTE = new int[] { 0x101010, 0x12171C, 0x1B1511, 0x11151E, 0x161616, 0x0F1418 };
    private static final int[] TEXT_PALETTE = new int[] { 0xFFFFFF, 0xF6F0D8, 0xDFF8FF, 0xFFEAC7, 0xFFD6D6, 0xE5E5E5 };

    /**
     * The widget that every edit button acts on. It is kept across refresh through the private
     * constructor.
     */
    private HudRenderer.WidgetKey selection = HudRenderer.WidgetKey.RANKING;
    /**
     * Non-null only from a left press on a HUD widget until the mouse is released.
     */
    private HudRenderer.WidgetKey draggedWidget = null;
    /**
     * The cursor's offset from the widget origin at press time, so the widget keeps the same grip
     * point instead of jumping to the cursor.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    public HudEditorScreen() {
        this(HudRenderer.WidgetKey.RANKING);
    }

    /**
     * Used by refresh to rebuild the screen without losing the current selection.
     */
    private HudEditorScreen(HudRenderer.WidgetKey selection) {
        super(Component.literal("RankingPlugin HUD Editor"));
        this.selection = selection;
    }

    @Override
    protected void init() {
        // Columns start 80 px apart and buttons are 76 wide, giving 4 px gaps. With x = 16 the
        // columns are at 16, 96, 176, 256 and 336, and the last one ends at 412, inside the
        // panel's right edge at 424.
        int x = PANEL_X + 8;
        int y = PANEL_Y + 28;
        int col2 = x + 80;
        int col3 = x + 160;
        int col4 = x + 240;
        int col5 = x + 320;
        // Labels are computed once here, so the selected tab only gets its arrow prefix after
        // select triggers a rebuild.
        addRenderableWidget(Button.builder(Component.literal(selectedLabel(HudRenderer.WidgetKey.RANKING)), button -> select(HudRenderer.WidgetKey.RANKING)).bounds(x, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal(selectedLabel(HudRenderer.WidgetKey.STATUS)), button -> select(HudRenderer.WidgetKey.STATUS)).bounds(col2, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal(selectedLabel(HudRenderer.WidgetKey.SEASON)), button -> select(HudRenderer.WidgetKey.SEASON)).bounds(col3, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal(selectedLabel(HudRenderer.WidgetKey.GUILD)), button -> select(HudRenderer.WidgetKey.GUILD)).bounds(col4, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal(selectedLabel(HudRenderer.WidgetKey.BOSS)), button -> select(HudRenderer.WidgetKey.BOSS)).bounds(col5, y, BUTTON_W, 20).build());

        y += ROW_H;
        addRenderableWidget(Button.builder(Component.literal(toggleLabel("表示", selectedWidget().enabled)), button -> {
            selectedWidget().enabled = !selectedWidget().enabled;
            save("editor_toggle_enabled");
            refresh();
        }).bounds(x, y, 112, 20).build());
        // One shared flag hides the vanilla boss bars when BOSS is selected. Any other selection
        // toggles the sidebar flag instead.
        addRenderableWidget(Button.builder(Component.literal(toggleLabel("バニラ非表示", selectedHideVanilla())), button -> {
            toggleHideVanilla();
            save("editor_toggle_vanilla");
            refresh();
        }).bounds(x + 120, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), button -> onClose()).bounds(col5, y, BUTTON_W, 20).build());

        y += ROW_H;
        // Each step changes the value by 0.05 and then lets CONFIG.clamp() pull it back into
        // range. The value label is the reading taken while this screen was built, and the refresh
        // done by addAdjustRow updates it.
        addAdjustRow(y, "Scale", () -> {
            selectedWidget().scale -= 0.05F;
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_scale");
        }, () -> {
            selectedWidget().scale += 0.05F;
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_scale");
        }, format(selectedWidget().scale));

        y += ROW_H;
        addAdjustRow(y, "Line Gap", () -> {
            selectedWidget().lineSpacing -= 0.05F;
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_line_spacing");
        }, () -> {
            selectedWidget().lineSpacing += 0.05F;
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_line_spacing");
        }, format(selectedWidget().lineSpacing));

        y += ROW_H;
        addAdjustRow(y, "Opacity", () -> {
            selectedWidget().opacity -= 0.05F;
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_opacity");
        }, () -> {
            selectedWidget().opacity += 0.05F;
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_opacity");
        }, format(selectedWidget().opacity));

        y += ROW_H;
        addAdjustRow(y, "Width", () -> {
            // The 96 floor is applied here before clamp. For example, width 100 minus 8 gives 92,
            // which Math.max raises to 96.
            selectedWidget().width = Math.max(96, selectedWidget().width - 8);
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_width");
        }, () -> {
            selectedWidget().width += 8;
            RankingPluginFabricHudClient.CONFIG.clamp();
            save("editor_width");
        }, Integer.toString(selectedWidget().width));

        y += ROW_H;
        // Each press moves the colour to the next palette entry. A colour that is not in the
        // palette restarts at the first entry.
        addRenderableWidget(Button.builder(Component.literal("Accent"), button -> {
            selectedWidget().accentColor = nextColor(selectedWidget().accentColor, ACCENT_PALETTE);
            save("editor_accent");
            refresh();
        }).bounds(x, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Background"), button -> {
            selectedWidget().backgroundColor = nextColor(selectedWidget().backgroundColor, BACKGROUND_PALETTE);
            save("editor_background");
            refresh();
        }).bounds(col2, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Text"), button -> {
            selectedWidget().textColor = nextColor(selectedWidget().textColor, TEXT_PALETTE);
            save("editor_text");
            refresh();
        }).bounds(col3, y, BUTTON_W, 20).build());
        // resetSelected already saves, so this handler only rebuilds the screen.
        addRenderableWidget(Button.builder(Component.literal("Reset"), button -> {
            resetSelected();
            refresh();
        }).bounds(col4, y, BUTTON_W, 20).build());

        y += ROW_H;
        // The flag is changed through setSyncWithServer rather than by writing the field, and no
        // save is made here.
        addRenderableWidget(Button.builder(Component.literal(toggleLabel("Sync", RankingPluginFabricHudClient.CONFIG.syncWithServer)), button -> {
            RankingPluginFabricHudClient.setSyncWithServer(!RankingPluginFabricHudClient.CONFIG.syncWithServer);
            refresh();
        }).bounds(x, y, 112, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Push"), button -> RankingPluginFabricHudClient.pushProfileNow("editor_button")).bounds(x + 120, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Pull"), button -> RankingPluginFabricHudClient.requestServerProfile(true)).bounds(x + 200, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Reset All"), button -> {
            RankingPluginFabricHudClient.resetAllConfig();
            refresh();
        }).bounds(col5, y, BUTTON_W, 20).build());

        y += ROW_H;
        // Presets go through applyPreset, which applies the preset locally and rebuilds the
        // screen.
        addRenderableWidget(Button.builder(Component.literal("Default"), button -> applyPreset("default")).bounds(x, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Compact"), button -> applyPreset("compact")).bounds(col2, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Minimal"), button -> applyPreset("minimal")).bounds(col3, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Boss Focus"), button -> applyPreset("bossfocus")).bounds(col4, y, BUTTON_W, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        // The preview is drawn first so the semi-transparent panel (alpha 0xCC) sits over it.
        // super runs last, so the buttons are drawn above both.
        HudRenderer.renderEditorPreview(context, selection);
        context.fill(PANEL_X, PANEL_Y, PANEL_X + PANEL_W, PANEL_Y + PANEL_H, 0xCC101010);
        context.outline(PANEL_X, PANEL_Y, PANEL_W, PANEL_H, 0xFF2D6C9B);
        context.text(Minecraft.getInstance().font, Component.literal("RankingPlugin HUD Editor - Hで閉じる / HUD枠をドラッグして移動"), PANEL_X + 8, PANEL_Y + 9, 0xFFFFFFFF);
        context.text(Minecraft.getInstance().font, Component.literal("選択中: " + selection.label() + "  /  Line Gapで文字行間を個別調整"), PANEL_X + 8, PANEL_Y + PANEL_H - 16, 0xFFE5E5E5);
        super.extractRenderState(context, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons get the click first. After that only the left button can start a drag, and
        // clicks inside the panel are ignored so a widget under the panel can't be grabbed.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;
        if (insidePanel(event.x(), event.y())) return false;
        HudRenderer.WidgetKey hit = findHit(event.x(), event.y());
        if (hit != null) {
            selection = hit;
            draggedWidget = hit;
            HudLayoutConfig.Widget widget = selectedWidget();
            // Example: a click at (120, 50) on a widget at (100, 40) stores an offset of (20, 10).
            // Dragging to (200, 90) then puts the widget at (180, 80).
            dragOffsetX = (int) Math.round(event.x()) - widget.x;
            dragOffsetY = (int) Math.round(event.y()) - widget.y;
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggedWidget != null && event.button() == 0) {
            // Moves the widget live without saving; the single save happens in mouseReleased.
            // Coordinates are floored at 0, and lastPreset is set to custom because the layout no
            // longer matches a preset.
            HudLayoutConfig.Widget widget = RankingPluginFabricHudClient.CONFIG.widget(draggedWidget.key());
            widget.x = Math.max(0, (int) Math.round(event.x()) - dragOffsetX);
            widget.y = Math.max(0, (int) Math.round(event.y()) - dragOffsetY);
            RankingPluginFabricHudClient.CONFIG.lastPreset = "custom";
            RankingPluginFabricHudClient.CONFIG.clamp();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends a drag that is in progress, then saves and rebuilds the screen.
        if (draggedWidget != null) {
            draggedWidget = null;
            setDragging(false);
            save("editor_drag");
            refresh();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The key that opens the editor also closes it.
        if (RankingPluginFabricHudClient.openEditorKey.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the editor is open.
        return false;
    }

    @Override
    public void onClose() {
        // Saves before leaving, so edits that were not saved yet (for example the Sync toggle) are
        // written even if the player closes without another action.
        RankingPluginFabricHudClient.saveConfigAndMaybeSync("editor_close");
        if (minecraft != null) minecraft.setScreen(null);
    }

    /**
     * Builds one row: minus, plus, a value readout, and the selected widget's name. Both step
     * buttons rebuild the screen after running their action, and the last two buttons do nothing
     * when pressed.
     */
    private void addAdjustRow(int y, String label, Runnable down, Runnable up, String value) {
        int x = PANEL_X + 8;
        int col2 = x + 80;
        int col3 = x + 160;
        int col4 = x + 240;
        addRenderableWidget(Button.builder(Component.literal(label + " -"), button -> {
            down.run();
            refresh();
        }).bounds(x, y, BUTTON_W, 20).build());
        addRenderableWidget(Button.builder(Component.literal(label + " +"), button -> {
            up.run();
            refresh();
        }).bounds(col2, y, BUTTON_W, 20).build());
        // Display-only buttons showing the current value and the selected widget
        addRenderableWidget(Button.builder(Component.literal(value), button -> { }).bounds(col3, y, BUTTON_W, 20).build());
        // This button is 140 wide, so it runs from 256 to 396.
        addRenderableWidget(Button.builder(Component.literal(selection.label()), button -> { }).bounds(col4, y, 140, 20).build());
    }

    private HudRenderer.WidgetKey findHit(double mouseX, double mouseY) {
        // Checked in this order so that the first matching widget wins
        HudRenderer.WidgetKey[] order = new HudRenderer.WidgetKey[] {
                HudRenderer.WidgetKey.BOSS,
                HudRenderer.WidgetKey.GUILD,
                HudRenderer.WidgetKey.SEASON,
                HudRenderer.WidgetKey.STATUS,
                HudRenderer.WidgetKey.RANKING
        };
        // Returns null when the point lies in none of the hit rectangles that HudRenderer reports.
        for (HudRenderer.WidgetKey key : order) {
            if (HudRenderer.hitRectFor(key).contains(mouseX, mouseY)) return key;
        }
        return null;
    }

    private boolean insidePanel(double mouseX, double mouseY) {
        // The bounds are inclusive, so a click exactly on the panel border counts as inside.
        return mouseX >= PANEL_X && mouseX <= PANEL_X + PANEL_W && mouseY >= PANEL_Y && mouseY <= PANEL_Y + PANEL_H;
    }

    private void select(HudRenderer.WidgetKey key) {
        selection = key;
        refresh();
    }

    private String selectedLabel(HudRenderer.WidgetKey key) {
        String base = switch (key) {
            case RANKING -> "Ranking";
            case STATUS -> "Status";
            case SEASON -> "Season";
            case GUILD -> "Guild";
            case BOSS -> "Boss";
        };
        // The arrow marks the selected tab, for example "▶Guild" while GUILD is selected.
        return key == selection ? "▶" + base : base;
    }

    private void applyPreset(String presetKey) {
        RankingPluginFabricHudClient.applyLocalPreset(presetKey, true);
        refresh();
    }

    /**
     * Replaces the whole widget object with a fresh default rather than editing fields. This works
     * because selectedWidget looks the widget up again by key on every call.
     */
    private void resetSelected() {
        switch (selection) {
            case RANKING -> RankingPluginFabricHudClient.CONFIG.ranking = HudLayoutConfig.defaultRanking();
            case STATUS -> RankingPluginFabricHudClient.CONFIG.status = HudLayoutConfig.defaultStatus();
            case SEASON -> RankingPluginFabricHudClient.CONFIG.season = HudLayoutConfig.defaultSeason();
            case GUILD -> RankingPluginFabricHudClient.CONFIG.guild = HudLayoutConfig.defaultGuild();
            case BOSS -> RankingPluginFabricHudClient.CONFIG.bossBars = HudLayoutConfig.defaultBossBars();
        }
        save("editor_reset_selected");
    }

    private int nextColor(int current, int[] palette) {
        for (int i = 0; i < palette.length; i++) {
            // Alpha is masked off before comparing, so a stored 0xFF2D9B5E matches palette entry 2
            // and returns 0xA86F2D. The last entry wraps back to index 0.
            if ((palette[i] & 0x00FFFFFF) == (current & 0x00FFFFFF)) {
                return palette[(i + 1) % palette.length];
            }
        }
        // A colour not found in the palette restarts the cycle at the first entry.
        return palette[0];
    }

    private void toggleHideVanilla() {
        if (selection == HudRenderer.WidgetKey.BOSS) {
            RankingPluginFabricHudClient.CONFIG.hideVanillaBossBars = !RankingPluginFabricHudClient.CONFIG.hideVanillaBossBars;
        } else {
            RankingPluginFabricHudClient.CONFIG.hideVanillaSidebar = !RankingPluginFabricHudClient.CONFIG.hideVanillaSidebar;
        }
    }

    private boolean selectedHideVanilla() {
        // Reads the same flag that toggleHideVanilla flips, so the button label matches what the
        // button will change.
        return selection == HudRenderer.WidgetKey.BOSS
                ? RankingPluginFabricHudClient.CONFIG.hideVanillaBossBars
                : RankingPluginFabricHudClient.CONFIG.hideVanillaSidebar;
    }

    private HudLayoutConfig.Widget selectedWidget() {
        // Looked up from CONFIG on each call, never cached, so it sees objects replaced by a
        // reset, a preset or Reset All.
        return RankingPluginFabricHudClient.CONFIG.widget(selection.key());
    }

    private void save(String reason) {
        // Every local edit goes through markCustomAndSave, which records the reason string.
        RankingPluginFabricHudClient.markCustomAndSave(reason);
    }

    // Reopens the screen so all button labels reflect the current config
    private void refresh() {
        // Does nothing when minecraft is unset. Otherwise the old instance is dropped, so any drag
        // state on it is lost.
        if (minecraft != null) minecraft.setScreen(new HudEditorScreen(selection));
    }

    private static String toggleLabel(String prefix, boolean enabled) {
        // For example, ("Sync", true) gives "Sync: ON".
        return prefix + ": " + (enabled ? "ON" : "OFF");
    }

    private static String format(float value) {
        // Rounds to two decimals, so a float drift such as 0.9500001 after repeated 0.05 steps
        // displays as 0.95.
        return String.format("%.2f", value);
    }
}
