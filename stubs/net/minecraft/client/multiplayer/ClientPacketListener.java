// Stand-in for the game's connection: server data, advancements, and sending a chat command, which
// Fabric's client command API runs through a dispatcher built from the registered callbacks
// (feedback and errors go to the chat).
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ClientPacketListener {
    private final ServerData serverData;
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientPacketListener(ServerData serverData) {
        this.serverData = serverData;
    }

    public ServerData getServerData() {
        return serverData;
    }

    public ClientAdvancements getAdvancements() {
        return advancements;
    }

    /** The player typed "/" + {@code command}. */
    public void sendCommand(String command) {
        Minecraft minecraft = Minecraft.getInstance();
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(Component message) {
                minecraft.gui.chat.add(message.getString());
            }

            @Override
            public void sendError(Component message) {
                minecraft.gui.chat.add(message.getString());
            }

            @Override
            public Minecraft getClient() {
                return minecraft;
            }
        };
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendError(Component.literal(exception.getMessage()));
        }
    }
}
