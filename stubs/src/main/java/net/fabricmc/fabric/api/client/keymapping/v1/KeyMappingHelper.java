// Stand-in for Fabric API (not served by any registry here): only what the mod and the launcher call.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Registers nothing here; Fabric adds the mapping to the game's key options.
        return keyMapping;
    }
}
