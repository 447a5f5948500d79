// Stand-in for a RankingPlugin game server (a game's server is not rebuilt here): it answers the mod's
// hello and profile messages and keeps the last pushed profile in memory.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

public final class RankingPluginServer {
    public static final Identifier HELLO_CHANNEL = Identifier.fromNamespaceAndPath("rankingplugin", "fabric_hud");
    public static final Identifier STATE_CHANNEL = Identifier.fromNamespaceAndPath("rankingplugin", "fabric_hud_state");
    public static final Set<Identifier> CHANNELS = Set.of(HELLO_CHANNEL, STATE_CHANNEL);

    private final Consumer<String> log;
    private JsonElement profile;
    private String preset;
    private String updatedAt;

    public RankingPluginServer(Consumer<String> log) {
        this.log = log;
    }

    /** What the client sent on a channel. */
    public void receive(Identifier channel, byte[] bytes) {
        if (!HELLO_CHANNEL.equals(channel)) {
            return;
        }
        String json = ByteBufCodecs.STRING_UTF8.decode(new RegistryFriendlyByteBuf(bytes));
        log.accept("server <- " + json);
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        switch (body.get("type").getAsString()) {
            case "hello", "profile_pull" -> send(profileEnvelope().toString());
            case "profile_push" -> {
                profile = body.get("profile");
                preset = body.has("preset") ? body.get("preset").getAsString() : "custom";
                updatedAt = Instant.now().toString();
            }
            default -> {
            }
        }
    }

    /** Sends a JSON message (a board snapshot or a profile envelope) to the client. */
    public void send(String json) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new byte[0]);
        ByteBufCodecs.STRING_UTF8.encode(buf, json);
        ClientPlayNetworking.receive(STATE_CHANNEL, buf.toByteArray());
    }

    private JsonObject profileEnvelope() {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("type", "profile");
        envelope.addProperty("hasProfile", profile != null);
        if (profile != null) {
            envelope.add("profile", profile.deepCopy());
            envelope.addProperty("preset", preset);
            envelope.addProperty("updatedAt", updatedAt);
        }
        return envelope;
    }
}
