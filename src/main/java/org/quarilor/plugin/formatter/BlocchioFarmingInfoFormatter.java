/*
 * Looks up the farming state of the block a raycast hit and turns it into display data for the
 * info panel. Both public entry points resolve the block type, the world, the chunk reference and
 * the block's component reference in the same order. Each one stops quietly at the first piece
 * that is missing. getFarmingDisplayData then reads the FarmingBlock component and matches its
 * current stage set against the block type's stage table. It extrapolates growth since the block's
 * last growth tick and checks the tilled soil one block below for water and fertilizer.
 * FarmingDisplaySettings is a plain holder of toggles that callers may pass in or leave null.
 */
package org.quarilor.plugin.formatter;

import com.hypixel.hytale.builtin.adventure.farming.states.FarmingBlock;
import com.hypixel.hytale.builtin.adventure.farming.states.TilledSoilBlock;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.util.HashUtil;
import com.hypixel.hytale.protocol.Rangef;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingStageData;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;
import org.quarilor.plugin.model.FarmingDisplayData;
import org.quarilor.plugin.model.RaycastResult;

/** Builds the Farming info section */
@SuppressWarnings({
    "null",
    "unchecked"
}) // Hytale API 返回类型的警告抑制
public final class BlocchioFarmingInfoFormatter {

  /** 禁止实例化 */
  private BlocchioFarmingInfoFormatter() {
    // Throwing here, and not only keeping the constructor private, also stops reflective
    // instantiation of this holder of static methods.
    throw new UnsupportedOperationException("Utility class");
  }

  /**
   * Adds farming details if the target is a farming block.
   *
   * @param tip the current info message builder
   * @param target the raycast result
   * @param store the entity store
   */
  public static void addFarmingDetails(
      @Nonnull Message tip, @Nullable RaycastResult target, @Nonnull Store<EntityStore> store) {
    // 委托给新方法，使用默认设置
    addFarmingDetails(tip, target, store, null);
  }

  /**
   * Adds farming details if the target is a farming block (with settings).
   *
   * @param tip the current info message builder
   * @param target the raycast result
   * @param store the entity store
   * @param settings display settings
   */
  public static void addFarmingDetails(
      @Nonnull Message tip,
      @Nullable RaycastResult target,
      @Nonnull Store<EntityStore> store,
      @Nullable FarmingDisplaySettings settings) {
    // 检查输入参数
    if (target == null || target.getPosition() == null || store == null) {
      // There is nothing to look up without a hit position, so the method ends with tip unchanged.
      return;
    }

    // 获取方块类型
    BlockType blockType = BlockType.fromString(target.getName());
    // Only block types that carry a farming config go on; any other block ends the method here.
    if (blockType == null || blockType.getFarming() == null) {
      return; // 不是农业方块
    }

    // 获取世界和方块位置
    World world = store.getExternalData().getWorld();
    if (world == null) {
      return;
    }

    Vector3i blockPos = target.getPosition();

    // 获取区块引用
    long chunkIndex = ChunkUtil.indexChunkFromBlock(blockPos.x, blockPos.z);
    ChunkStore chunkStore = world.getChunkStore();
    Ref<ChunkStore> chunkRef = chunkStore.getChunkReference(chunkIndex);

    // The lookups are nested, so a missing chunk reference, block component reference or
    // FarmingBlock component simply ends the method.
    if (chunkRef != null) {
      // 获取方块组件引用
      Ref<ChunkStore> blockRef = getBlockComponentRef(world, blockPos);
      if (blockRef != null) {
        // 获取 FarmingBlock 组件
        FarmingBlock farmingBlock = chunkStore.getStore().getComponent(blockRef, FarmingBlock.getComponentType());
        if (farmingBlock != null) {
          // A null settings argument falls back to the defaults, where the crop name toggle is on.
          if (settings == null) settings = new FarmingDisplaySettings();

          // 读取作物名称，但不写入 tip
          if (settings.isShowCropName()) {
            farmingBlock.getCurrentStageSet();
          }
        }
      }
    }
  }

  /**
   * Gets farming display data for UI composition.
   *
   * @param target 目标对象
   * @param store 实体存储
   * @param settings 显示设置
   * @return 农业显示数据，如果目标不是作物则返回 null
   */
  @Nullable
  public static FarmingDisplayData getFarmingDisplayData(
      @Nullable RaycastResult target,
      @Nonnull Store<EntityStore> store,
      @Nullable FarmingDisplaySettings settings) {
    // 检查输入参数
    if (target == null || target.getPosition() == null || store == null) {
      // Null tells the caller there is nothing to show, and every failed lookup in this method
      // returns it the same way.
      return null;
    }

    // 获取方块类型
    BlockType blockType = BlockType.fromString(target.getName());
    if (blockType == null || blockType.getFarming() == null) {
      return null; // 不是农业方块
    }

    // 获取农业数据
    FarmingData farmingData = blockType.getFarming();

    // 获取世界和方块位置
    World world = store.getExternalData().getWorld();
    if (world == null) {
      return null;
    }

    Vector3i blockPos = target.getPosition();

    // 获取区块引用
    long chunkIndex = ChunkUtil.indexChunkFromBlock(blockPos.x, blockPos.z);
    ChunkStore chunkStore = world.getChunkStore();
    Ref<ChunkStore> chunkRef = chunkStore.getChunkReference(chunkIndex);

    // Without a chunk reference for the column, the block's components are not looked up at all.
    if (chunkRef == null) {
      return null;
    }

    // 获取方块组件引用
    Ref<ChunkStore> blockRef = getBlockComponentRef(world, blockPos);
    if (blockRef == null) {
      return null;
    }

    // 获取 FarmingBlock 组件
    FarmingBlock farmingBlock = chunkStore.getStore().getComponent(blockRef, FarmingBlock.getComponentType());
    if (farmingBlock == null) {
      return null;
    }

    // 获取作物信息
    String currentStageSet = farmingBlock.getCurrentStageSet();
    float growthProgress = farmingBlock.getGrowthProgress();
    int currentStageRaw = (int) growthProgress;

    // 获取当前生长阶段设置的阶段数据
    Map<String, FarmingStageData[]> allStages = farmingData.getStages();
    if (allStages == null) {
      return null;
    }

    // The stage set name stored on the block selects which array of the type's stage table
    // applies; an unknown name or an empty array yields null.
    FarmingStageData[] stageSetArray = allStages.get(currentStageSet);
    if (stageSetArray == null || stageSetArray.length == 0) {
      return null;
    }

    // 估算当前生长阶段的百分比
    float displayGrowthProgress = estimateGrowthProgress(
        farmingBlock, stageSetArray, growthProgress, blockPos, world);

    // This is the fraction within the current stage: an estimate of 1.6 with currentStageRaw 1
    // gives 0.6. Once the crop is fully grown the estimate is the raw value, so a raw 4.0 gives 0.
    float stageProgress = displayGrowthProgress - currentStageRaw;

    // 计算显示的当前阶段（当 growthProgress >= 阶段数时显示最终阶段）
    boolean isFullyGrown = growthProgress >= stageSetArray.length;
    int displayStage = isFullyGrown
        ? stageSetArray.length
        : Math.max(1, Math.min(currentStageRaw + 1, stageSetArray.length));

    // 获取其他信息
    int generation = farmingBlock.getGeneration();
    float spreadRate = farmingBlock.getSpreadRate();

    // 获取土壤状态
    boolean soilNotWatered = false;
    boolean soilNotFertilized = false;

    TilledSoilBlock tilledSoilBlock = getSoilBlock(world, blockPos, chunkStore, chunkRef);
    if (tilledSoilBlock != null) {
      WorldTimeResource worldTimeResource = world.getEntityStore().getStore()
          .getResource(WorldTimeResource.getResourceType());
      // If the time resource is missing, instant stays null and the timed watering below counts as
      // expired.
      Instant instant = worldTimeResource != null ? worldTimeResource.getGameTime() : null;
      boolean wateredUntilValid =
          tilledSoilBlock.getWateredUntil() != null
              && instant != null
              && tilledSoilBlock.getWateredUntil().isAfter(instant);
      // External water alone is enough; otherwise wateredUntil must be strictly after the current
      // game time.
      boolean watered = tilledSoilBlock.hasExternalWater() || wateredUntilValid;
      soilNotWatered = !watered;
      soilNotFertilized = !tilledSoilBlock.isFertilized();
    }

    return new FarmingDisplayData(
        currentStageSet,
        displayStage,
        stageSetArray.length,
        stageProgress,
        soilNotWatered,
        soilNotFertilized,
        generation,
        spreadRate,
        isFullyGrown);
  }

  /**
   * 获取土壤方块组件。
   *
   * @param world 世界对象
   * @param cropBlockPos 作物方块位置
   * @param chunkStore 区块存储
   * @param chunkRef 区块引用
   * @return TilledSoilBlock 组件，如果不存在则返回 null
   */
  @Nullable
  private static TilledSoilBlock getSoilBlock(
      @Nonnull World world,
      @Nonnull Vector3i cropBlockPos,
      @Nonnull ChunkStore chunkStore,
      @Nonnull Ref<ChunkStore> chunkRef) {
    // The soil is the block directly below the crop, and it may lie in a different chunk section
    // than the crop itself.
    Vector3i soilBlockPos = new Vector3i(cropBlockPos.x, cropBlockPos.y - 1, cropBlockPos.z);
    Ref<ChunkStore> soilBlockRef = getBlockComponentRef(world, soilBlockPos);
    if (soilBlockRef == null) {
      return null;
    }
    // The result is null when the block below has no TilledSoilBlock component.
    return chunkStore.getStore().getComponent(soilBlockRef, TilledSoilBlock.getComponentType());
  }

  /**
   * 获取方块组件引用。
   *
   * @param world 世界对象
   * @param blockPos 方块位置
   * @return 方块组件引用，如果无效则返回 null
   */
  @Nullable
  private static Ref<ChunkStore> getBlockComponentRef(@Nonnull World world, @Nonnull Vector3i blockPos) {
    // Each step returns null instead of throwing, so callers treat a missing section and a block
    // without components alike.
    Ref<ChunkStore> sectionRef =
        world.getChunkStore().getChunkSectionReferenceAtBlock(blockPos.x, blockPos.y, blockPos.z);
    if (sectionRef == null) {
      return null;
    }

    BlockComponentSection blockComponentSection =
        world.getChunkStore()
            .getStore()
            .getComponent(sectionRef, BlockComponentSection.getComponentType());
    if (blockComponentSection == null) {
      return null;
    }

    // The packed index from ChunkUtil.indexBlock is the key passed to getBlockReference for this
    // section.
    return blockComponentSection.getBlockReference(
        ChunkUtil.indexBlock(blockPos.x, blockPos.y, blockPos.z));
  }

  /**
   * 估算当前生长阶段的进度。
   *
   * @param farmingBlock 农业方块组件
   * @param currentStageSet 当前阶段集合
   * @param rawGrowthProgress 原始生长进度值
   * @param cropBlockPos 作物方块位置
   * @param world 世界对象
   * @return 估算的生长进度，不超过当前阶段索引 + 0.9999
   */
  private static float estimateGrowthProgress(
      @Nonnull FarmingBlock farmingBlock,
      @Nonnull FarmingStageData[] currentStageSet,
      float rawGrowthProgress,
      @Nonnull Vector3i cropBlockPos,
      @Nonnull World world) {
    // 空值检查
    if (farmingBlock == null || currentStageSet == null || currentStageSet.length == 0
        || cropBlockPos == null || world == null) {
      // Every early return below hands back the raw progress unchanged, so the display then shows
      // the last stored value.
      return rawGrowthProgress;
    }

    int currentStageSetIndex = (int) rawGrowthProgress;
    // An index past the end of the stage array means the crop is already fully grown, so there is
    // nothing to extrapolate.
    if (currentStageSetIndex < 0 || currentStageSetIndex >= currentStageSet.length) {
      return rawGrowthProgress;
    }

    FarmingStageData currentStage = currentStageSet[currentStageSetIndex];
    if (currentStage == null) {
      return rawGrowthProgress;
    }

    Rangef duration = currentStage.getDuration();
    if (duration == null) {
      return rawGrowthProgress;
    }

    // 获取世界时间资源
    WorldTimeResource worldTimeResource = world.getEntityStore().getStore()
        .getResource(WorldTimeResource.getResourceType());
    Instant instant = worldTimeResource != null ? worldTimeResource.getGameTime() : null;
    Instant lastTick = farmingBlock.getLastTickGameTime();

    if (instant == null || lastTick == null) {
      return rawGrowthProgress;
    }

    // This is the number of whole seconds of game time since the block's last growth tick. Zero or
    // a negative value means the clock has not moved on, so there is no extrapolation.
    long deltaTime = instant.getEpochSecond() - lastTick.getEpochSecond();
    if (deltaTime <= 0L) {
      return rawGrowthProgress;
    }

    // 计算阶段持续时间
    double stageDuration = duration.min
        + (double) (duration.max - duration.min)
        * HashUtil.random(
            farmingBlock.getGeneration(),
            cropBlockPos.x,
            cropBlockPos.y,
            cropBlockPos.z);

    if (stageDuration <= 0.0) {
      return rawGrowthProgress;
    }

    double viewedProgress = rawGrowthProgress - currentStageSetIndex;
    // tickProgress is the share of the stage still left. A raw 1.4 in stage 1 leaves 0.6, so with
    // a 150-second stage tickTimeCur is 90 seconds.
    double tickProgress = 1.0 - viewedProgress % 1.0;
    long tickTimeCur = Math.round(stageDuration * tickProgress);

    // The cap keeps the estimate inside the current stage, so the display never shows the next
    // stage before the block's own tick moves it there.
    float estimatedProgress = currentStageSetIndex + 0.9999F;
    // Once the elapsed time covers the rest of the stage (90 seconds or more in the example), the
    // result is the cap, 1.9999.
    if (deltaTime >= tickTimeCur) {
      return estimatedProgress;
    }

    // Otherwise progress grows in a straight line: 30 seconds into the 150-second stage adds 0.2
    // to 1.4, giving 1.6.
    float newProgress = (float) (rawGrowthProgress + deltaTime / stageDuration);
    return newProgress > estimatedProgress ? estimatedProgress : newProgress;
  }

  /**
   * 农业显示设置类。用于控制农业信息的显示内容。
   */
  public static class FarmingDisplaySettings {
    /**
     * By default the crop name, stage, growth percent, soil status and fertilizer are shown, while
     * generation and growth rate are hidden.
     */
    private boolean showCropName = true;
    private boolean showStage = true;
    private boolean showGrowthPercent = true;
    private boolean showGeneration = false;
    private boolean showGrowthRate = false;
    private boolean showSoilStatus = true;
    private boolean showFertilizer = true;

    public boolean isShowCropName() {
      return showCropName;
    }

    public void setShowCropName(boolean showCropName) {
      this.showCropName = showCropName;
    }

    public boolean isShowStage() {
      return showStage;
    }

    public void setShowStage(boolean showStage) {
      this.showStage = showStage;
    }

    public boolean isShowGrowthPercent() {
      return showGrowthPercent;
    }

    public void setShowGrowthPercent(boolean showGrowthPercent) {
      this.showGrowthPercent = showGrowthPercent;
    }

    public boolean isShowGeneration() {
      return showGeneration;
    }

    public void setShowGeneration(boolean showGeneration) {
      this.showGeneration = showGeneration;
    }

    public boolean isShowGrowthRate() {
      return showGrowthRate;
    }

    public void setShowGrowthRate(boolean showGrowthRate) {
      this.showGrowthRate = showGrowthRate;
    }

    public boolean isShowSoilStatus() {
      return showSoilStatus;
    }

    public void setShowSoilStatus(boolean showSoilStatus) {
      this.showSoilStatus = showSoilStatus;
    }

    public boolean isShowFertilizer() {
      return showFertilizer;
    }

    public void setShowFertilizer(boolean showFertilizer) {
      this.showFertilizer = showFertilizer;
    }
  }

}
