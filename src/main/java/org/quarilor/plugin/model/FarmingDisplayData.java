/*
 * Holds one crop's growth state for HUD display in final fields, and derives the text and colour a
 * progress bar shows. getStageText renders the stage as "current/count". getBarColor maps the
 * stage's position to a red-orange-green gradient, and goes straight to green when the crop is
 * fully grown or has at most one stage. A stage count of zero or less means the snapshot carries
 * no farming data. equals and hashCode cover every field, so two snapshots with identical values
 * compare equal.
 */
package org.quarilor.plugin.model;

import java.util.Objects;

import javax.annotation.Nullable;

public final class FarmingDisplayData {

    private final String cropName;
    /**
     * getBarColor treats this as one-based: stage 1 gives ratio 0 (red), and stage stageCount
     * gives ratio 1 (green).
     */
    private final int currentStage;
    private final int stageCount;
    private final float stageProgress;
    private final boolean needsWater;
    private final boolean needsFertilizer;
    private final int generation;
    private final float growthRate;
    private final boolean fullyGrown;

    public FarmingDisplayData(@Nullable String cropName,
                              int currentStage,
                              int stageCount,
                              float stageProgress,
                              boolean needsWater,
                              boolean needsFertilizer,
                              int generation,
                              float growthRate,
                              boolean fullyGrown) {
        this.cropName = cropName;
        this.currentStage = currentStage;
        this.stageCount = stageCount;
        this.stageProgress = stageProgress;
        this.needsWater = needsWater;
        this.needsFertilizer = needsFertilizer;
        this.generation = generation;
        this.growthRate = growthRate;
        this.fullyGrown = fullyGrown;
    }

    /**
     * Any stage count of zero or below counts as having no farming data.
     */
    public boolean hasFarmingData() {
        return this.stageCount > 0;
    }

    @Nullable
    public String getCropName() {
        return this.cropName;
    }

    public int getCurrentStage() {
        return this.currentStage;
    }

    public int getStageCount() {
        return this.stageCount;
    }

    public float getStageProgress() {
        return this.stageProgress;
    }

    public boolean needsWater() {
        return this.needsWater;
    }

    public boolean needsFertilizer() {
        return this.needsFertilizer;
    }

    public int getGeneration() {
        return this.generation;
    }

    public float getGrowthRate() {
        return this.growthRate;
    }

    public boolean isFullyGrown() {
        return this.fullyGrown;
    }

    public String getStageText() {
        // The values are printed without any check, so stage 2 of 4 yields "2/4".
        return this.currentStage + "/" + this.stageCount;
    }

    public String getBarColor() {
        // The stageCount <= 1 test also keeps the division below from using a zero or negative
        // divisor. A fully grown crop is green whatever its stage.
        if (this.fullyGrown || this.stageCount <= 1) {
            return "#22c55e";
        }
        // For example, stage 3 of 5 gives (3-1)/(5-1) = 0.5, the orange midpoint, and stage 1
        // gives 0, which becomes red.
        float ratio = (float) (this.currentStage - 1) / (this.stageCount - 1);
        return interpolateStageColor(ratio);
    }

    // Red (#e74c3c) -> orange (#f39c12) -> green (#2ecc71), clamped to #22c55e / #e74c3c at the ends
    private static String interpolateStageColor(float ratio) {
        if (ratio >= 1.0F) return "#22c55e";
        if (ratio <= 0.0F) return "#e74c3c";

        int r, g, b;
        // Each half rescales its share of the range to t and mixes each channel linearly, with the
        // int cast truncating. For example, ratio 0.25 gives t = 0.5: red is 231 + 12*0.5 = 237,
        // green is 76 + 80*0.5 = 116, blue is 60 - 42*0.5 = 39, which yields "#ed7427".
        if (ratio < 0.5F) {
            float t = ratio * 2.0F;
            r = (int) (0xe7 + (0xf3 - 0xe7) * t);
            g = (int) (0x4c + (0x9c - 0x4c) * t);
            b = (int) (0x3c + (0x12 - 0x3c) * t);
        } else {
            // The second half starts at orange, so ratio 0.5 gives t = 0 and exactly "#f39c12".
            float t = (ratio - 0.5F) * 2.0F;
            r = (int) (0xf3 + (0x2e - 0xf3) * t);
            g = (int) (0x9c + (0xcc - 0x9c) * t);
            b = (int) (0x12 + (0x71 - 0x12) * t);
        }
        // Because t stays within 0..1, every channel stays within 0..255 and fits the two hex
        // digits.
        return String.format("#%02x%02x%02x", r, g, b);
    }

    /**
     * Compares the same fields as hashCode. Float.compare matches floatToIntBits, so 0.0 and -0.0
     * differ here too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FarmingDisplayData other)) return false;
        return Objects.equals(this.cropName, other.cropName)
                && this.currentStage == other.currentStage
                && this.stageCount == other.stageCount
                && Float.compare(this.stageProgress, other.stageProgress) == 0
                && this.needsWater == other.needsWater
                && this.needsFertilizer == other.needsFertilizer
                && this.generation == other.generation
                && Float.compare(this.growthRate, other.growthRate) == 0
                && this.fullyGrown == other.fullyGrown;
    }

    @Override
    public int hashCode() {
        // A null crop name hashes as 0, which agrees with equals treating two null names as equal.
        int result = this.cropName != null ? this.cropName.hashCode() : 0;
        result = 31 * result + this.currentStage;
        result = 31 * result + this.stageCount;
        result = 31 * result + Float.floatToIntBits(this.stageProgress);
        result = 31 * result + (this.needsWater ? 1 : 0);
        result = 31 * result + (this.needsFertilizer ? 1 : 0);
        result = 31 * result + this.generation;
        result = 31 * result + Float.floatToIntBits(this.growthRate);
        return 31 * result + (this.fullyGrown ? 1 : 0);
    }
}
