// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/**
 * Flat world: stone below GROUND_LEVEL (bedrock at the bottom), air above; changed blocks are kept
 * in a map. Entities are kept in insertion order by id.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final int GROUND_LEVEL = 64;
    public static final int MIN_Y = -64, MAX_Y = 320;

    public final RandomSource random;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<Long, BlockState> changedBlocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    private DamageSources damageSources;
    private final Scoreboard scoreboard = new Scoreboard();

    protected Level(boolean clientSide, ResourceKey<Level> dimension, long seed) {
        this.isClientSide = clientSide;
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    /**
     * Always the empty registry access here, while a level in the game exposes its full
     * registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() >= MAX_Y; }

    // ---- blocks

    protected BlockState generatedState(int x, int y, int z) {
        if (y < MIN_Y || y >= GROUND_LEVEL) return Blocks.AIR.defaultBlockState();
        return y == MIN_Y ? Blocks.BEDROCK.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos.asLong());
        return changed != null ? changed : generatedState(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * The flags are ignored here, so no neighbour updates, lighting, client sync or block entity
     * creation happen as they would in the game.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        changedBlocks.put(pos.asLong(), state);
        blockEntities.remove(pos.immutable());
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /**
     * No drops, break particles or sound here, and dropBlock and breaker are ignored, while the
     * game spawns the block's loot and plays the break effect.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.immutable()); }
    public void removeBlockEntity(BlockPos pos) { blockEntities.remove(pos.immutable()); }

    /** y of the first block above the highest block counted by the heightmap type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (type.isOpaque(getBlockState(p.set(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    /** A particle for the client to show; the server shows none. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    /** Walks the voxels crossed by the segment (grid traversal) and stops at the first block the mode counts. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        double t = 0;
        Direction face = null;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The game walks to the end of the segment with no cap, while here a segment crossing more
        // than 4096 block boundaries ends as a miss.
        for (int guard = 0; guard < 4096; guard++) {
            BlockState state = getBlockState(p.set(x, y, z));
            boolean counts = ctx.getBlockMode() == ClipContext.Block.COLLIDER
                    ? !state.getCollisionShape(this, p).isEmpty() : !state.isAir() && !state.liquid();
            if (!counts && ctx.getFluidMode() != ClipContext.Fluid.NONE) counts = state.liquid();
            if (counts) {
                Vec3 hit = from.add(d.scale(t));
                Direction side = face != null ? face : Direction.UP;
                return new BlockHitResult(hit, side, p.immutable(), face == null);
            }
            if (tmx > 1 && tmy > 1 && tmz > 1) break;
            if (tmx <= tmy && tmx <= tmz) { t = tmx; x += sx; tmx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (tmy <= tmz) { t = tmy; y += sy; tmy += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tmz; z += sz; tmz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        Direction missFace = Math.abs(d.x) >= Math.abs(d.y) && Math.abs(d.x) >= Math.abs(d.z) ? (d.x > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(d.y) >= Math.abs(d.z) ? (d.y > 0 ? Direction.DOWN : Direction.UP) : (d.z > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    /** True when no solid block (nor, for a non-null entity, a colliding entity) overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (!getBlockState(p.set(x, y, z)).getCollisionShape(this, p).isEmpty()) return false;
        return true;
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        // Entities are keyed by id only, so one whose id is already present replaces the old
        // entry, while the game refuses an entity whose UUID is already loaded.
        if (entity == null || entity.isRemoved()) return false;
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Host: drops removed entities (called by the tick loop and by removal). */
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    public Entity getEntity(int id) { return entities.get(id); }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities.values()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    // ---- sounds (no-op, counted)

    public int soundsPlayed;

    /**
     * Only counts the call, while the game sends the sound to nearby players other than the one
     * passed as except.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { soundsPlayed++; }
}
