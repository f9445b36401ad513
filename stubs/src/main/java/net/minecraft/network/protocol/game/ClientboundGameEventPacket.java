// Stand-in for Minecraft's ClientboundGameEventPacket: tells a client of rain and thunder.
package net.minecraft.network.protocol.game;

public final class ClientboundGameEventPacket {
    public static final Type STOP_RAINING = new Type();
    public static final Type START_RAINING = new Type();
    public static final Type RAIN_LEVEL_CHANGE = new Type();
    public static final Type THUNDER_LEVEL_CHANGE = new Type();

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) {
        this.event = event;
        this.param = param;
    }

    public Type getEvent() {
        return event;
    }

    public float getParam() {
        return param;
    }

    /**
     * Has no id here, unlike Minecraft's Type, which carries the number sent to clients.
     */
    public static final class Type {
    }
}
