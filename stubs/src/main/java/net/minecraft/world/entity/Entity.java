// Stand-in for Minecraft's Entity: position, previous position, rotation, motion and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    public double xo;
    public double yo;
    public double zo;
    public boolean hurtMarked;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    // Remembers where the entity stood before this move, as a tick does.
    public void setOldPos() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB getBoundingBox() {
        // Every entity gets a 0.6 by 1.8 box whatever its type; Minecraft sizes it from the entity
        // type's dimensions.
        return new AABB(position.x - 0.3D, position.y, position.z - 0.3D, position.x + 0.3D, position.y + 1.8D, position.z + 0.3D);
    }

    public void discard() {
        // Only sets a flag; Minecraft also takes the entity out of its level.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
