// Stand-in for Fabric Loader (not served by any registry here): only what the mod and the launcher call.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
