// Stand-in for Minecraft's ServerPlayer: permission level, client connection, and messages and effects shown on the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final MinecraftServer server;
    /**
     * Set directly and 0 by default; Minecraft derives it from the server's operator list.
     */
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * The level argument is ignored, so the player never changes dimension as Minecraft's
     * teleportTo would.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        server.print("[" + getGameProfile().getName() + (actionBar ? " actionbar] " : "] ") + message.getString());
    }

    @Override
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = getEffect(instance.getEffect());
        boolean added = super.addEffect(instance);
        if (added && (current == null || instance.getAmplifier() > current.getAmplifier())) {
            server.print("[" + getGameProfile().getName() + " effect] " + instance.getEffect().getRegisteredName() + " level " + (instance.getAmplifier() + 1));
        }
        return added;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, permissionLevel);
    }
}
