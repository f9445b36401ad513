// Stand-in for Minecraft's ServerGamePacketListenerImpl: keeps what the client was last told of the weather.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundGameEventPacket;

public final class ServerGamePacketListenerImpl {
    private float rainLevel;
    private float thunderLevel;

    public void send(ClientboundGameEventPacket packet) {
        // Only weather events are kept; other packets are dropped, not sent.
        if (packet.getEvent() == ClientboundGameEventPacket.STOP_RAINING) {
            rainLevel = 0.0F;
        } else if (packet.getEvent() == ClientboundGameEventPacket.RAIN_LEVEL_CHANGE) {
            rainLevel = packet.getParam();
        } else if (packet.getEvent() == ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE) {
            thunderLevel = packet.getParam();
        }
    }

    public String weather() {
        return "rain " + rainLevel + " thunder " + thunderLevel;
    }
}
