package org.quarilor.plugin.hud.renderer;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.quarilor.plugin.formatter.BlocchioFarmingInfoFormatter;
import org.quarilor.plugin.hud.LookHud;
import org.quarilor.plugin.hud.ui.HudUiAdapter;
import org.quarilor.plugin.model.FarmingDisplayData;
import org.quarilor.plugin.model.RaycastResult;

/**
 * Renderer per il Farming HUD.
 * 
 * Responsabilità:
 * - Raycasting del blocco target
 * - Recupero dei dati farming tramite BlocchioFarmingInfoFormatter
 * - Aggiornamento dei campi del LookHud
 * - Rendering sul client tramite HudUiAdapter
 */
public final class FarmingHudRenderer {
    
    private FarmingHudRenderer() {} // Utility class
    
    /**
     * Aggiorna e renderizza il Farming HUD.
     * 
     * Logica:
     * - Esegue il raycast per trovare il blocco target
     * - Recupera i dati di farming usando BlocchioFarmingInfoFormatter
     * - Aggiorna i campi del LookHud con i dati recuperati
     * - Rende il pannello farming sul client
     * 
     * @param ref Referenza al giocatore
     * @param hud LookHud instance da aggiornare
     * @param ui HudUiAdapter per i comandi UI
     * @param store Entity store
     * @param blockMaxDistance Raggio di raycasting per il blocco
     * @return true se il farming HUD è abilitato e i dati farming sono stati trovati, false altrimenti
     */
    public static boolean render(@Nonnull Ref<EntityStore> ref, @Nonnull LookHud hud, 
                                  @Nonnull HudUiAdapter ui, @Nonnull Store<EntityStore> store,
                                  double blockMaxDistance) {
        // Esegui il raycast per trovare il blocco target
        World world = store.getExternalData().getWorld();
        // A null target skips the section lookup, leaving farmingData null, which takes the hide
        // branch.
        Vector3i target = TargetUtil.getTargetBlock(ref, blockMaxDistance, store);
        
        FarmingDisplayData farmingData = null;
        Ref<ChunkStore> sectionRef = target == null ? null : world.getChunkStore().getChunkSectionReferenceAtBlock(target.x, target.y, target.z);
        // An unloaded chunk section gives a null component, and the panel is then hidden.
        BlockSection targetChunk = sectionRef == null ? null : world.getChunkStore().getStore().getComponent(sectionRef, BlockSection.getComponentType());
        if (targetChunk != null) {
            int blockId = targetChunk.get(target.x, target.y, target.z);
            // An unknown block id gives no BlockType, hence no name and no farming data.
            BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
            String blockName = blockType != null ? blockType.getId() : null;
            RaycastResult hit = new RaycastResult(blockName, target);
            if (hit.getName() != null) {
                var settings = new BlocchioFarmingInfoFormatter.FarmingDisplaySettings();
                farmingData = BlocchioFarmingInfoFormatter.getFarmingDisplayData(hit, store, settings);
            }
        }

        // The return value is true exactly when the panel is shown by this call.
        final boolean farmingActive = hud.isFarmingHudEnabled() && farmingData != null && farmingData.hasFarmingData();
        
        if (farmingActive) {
            // Prepara i messaggi per i campi principali
            String cropText = farmingData.getCropName() != null ? farmingData.getCropName() : "Crop";
            Message cropName = Message.raw("Crop: " + cropText);
            String stageText = farmingData.getStageText();
            // Generation text appears only for values above 0.
            String generationText = farmingData.getGeneration() > 0 ? ("Gen " + farmingData.getGeneration()) : "";
            
            // Determina lo status del suolo
            String status = "";
            String percentText = "";
            // Built when either toggle is on. Both needs join as "Needs Water | Needs Fertilizer",
            // and with neither the text stays empty.
            if (hud.isShowSoilStatus() || hud.isShowFertilizer()) {
                if (farmingData.needsWater()) {
                    status += "Needs Water";
                }
                if (farmingData.needsFertilizer()) {
                    if (!status.isEmpty()) {
                        status += " | ";
                    }
                    status += "Needs Fertilizer";
                }
            }
            if (hud.isShowGrowthPercent()) {
                // Calcola la percentuale di crescita
                float progress = (float) (farmingData.getCurrentStage() - 1) / Math.max(1, farmingData.getStageCount() - 1);
                percentText = Math.round(progress * 100.0f) + "%";
            }
            
            String stageDisplay = stageText;
            // The percent label shows the stage text with the percent appended, for example "Stage
            // 3 (50%)".
            if (hud.isShowGrowthPercent() && !percentText.isEmpty()) {
                stageDisplay += " (" + percentText + ")";
            }

            // Aggiorna i campi del LookHud con i dati di farming
            hud.setFarmingVisible(true);
            hud.setFarmingName(cropName);
            hud.setFarmingStage(Message.raw(stageText));
            hud.setFarmingGeneration(Message.raw(generationText));
            hud.setFarmingStatus(Message.raw(status));
            hud.setFarmingPercent(Message.raw(percentText));
            // The icons follow the needs flags regardless of the soil and fertilizer toggles.
            hud.setShowWaterIcon(farmingData.needsWater());
            hud.setShowFertilizerIcon(farmingData.needsFertilizer());

            // Rende il pannello farming
            ui.setVisible("#BlocchioLookFarmingHud", true);
            ui.setTextSpans("#BlocchioFarmingNameLabel", cropName);
            ui.setTextSpans("#BlocchioFarmingGenerationLabel", Message.raw(generationText));
            ui.setVisible("#BlocchioFarmingGenerationLabel", hud.isShowGeneration() && farmingData.getGeneration() > 0);
            ui.setVisible("#BlocchioFarmingWaterIcon", farmingData.needsWater());
            ui.setVisible("#BlocchioFarmingFertilizerIcon", farmingData.needsFertilizer());
            ui.setTextSpans("#BlocchioFarmingStatusLabel", Message.raw(status));
            ui.setVisible("#BlocchioFarmingStatusLabel", hud.isShowSoilStatus() || hud.isShowFertilizer());
            ui.setTextSpans("#BlocchioFarmingPercentLabel", Message.raw(stageDisplay));
            ui.setVisible("#BlocchioFarmingPercentLabel", true);

            // Gestisci la barra di progresso del growth
            boolean showProgressBar = farmingData.getStageCount() > 1 && hud.isShowGrowthStage();
            ui.setVisible("#BlocchioFarmingGrowthRow", showProgressBar);
            ui.setVisible("#BlocchioFarmingGrowthBarBack", showProgressBar);
            
            if (showProgressBar) {
                // The bar uses getStageProgress, not the stage ratio used for the percent text.
                // Clamped to 0..1 over 150 px, 0.25 gives round(37.5) = 38 px, and the minimum is
                // 1 px.
                float progress = farmingData.getStageProgress();
                float clamped = Math.max(0.0f, Math.min(1.0f, progress));
                int maxWidth = 150;
                int width = Math.max(1, Math.round(maxWidth * clamped));
                
                Anchor fillAnchor = new Anchor();
                fillAnchor.setLeft(Value.of(0));
                fillAnchor.setTop(Value.of(0));
                fillAnchor.setWidth(Value.of(width));
                fillAnchor.setHeight(Value.of(8));
                ui.setAnchor("#BlocchioFarmingGrowthBarFill", fillAnchor);
                ui.setBackgroundColor("#BlocchioFarmingGrowthBarFill", farmingData.getBarColor());
            } else {
                // The fill shrinks to 1 px, and its background colour keeps the last value set.
                Anchor fillAnchor = new Anchor();
                fillAnchor.setLeft(Value.of(0));
                fillAnchor.setTop(Value.of(0));
                fillAnchor.setWidth(Value.of(1));
                fillAnchor.setHeight(Value.of(8));
                ui.setAnchor("#BlocchioFarmingGrowthBarFill", fillAnchor);
            }
        } else {
            // Farming HUD non abilitato o nessun dato: nascondi tutti i campi
            hud.setFarmingVisible(false);
            hud.setFarmingName(Message.raw(""));
            hud.setFarmingStage(Message.raw(""));
            hud.setFarmingGeneration(Message.raw(""));
            hud.setFarmingStatus(Message.raw(""));
            hud.setFarmingPercent(Message.raw(""));
            hud.setShowWaterIcon(false);
            hud.setShowFertilizerIcon(false);

            ui.setVisible("#BlocchioLookFarmingHud", false);
            ui.setTextSpans("#BlocchioFarmingNameLabel", Message.raw(""));
            ui.setTextSpans("#BlocchioFarmingGenerationLabel", Message.raw(""));
            ui.setVisible("#BlocchioFarmingWaterIcon", false);
            ui.setVisible("#BlocchioFarmingFertilizerIcon", false);
            ui.setTextSpans("#BlocchioFarmingStatusLabel", Message.raw(""));
            ui.setTextSpans("#BlocchioFarmingPercentLabel", Message.raw(""));
            ui.setVisible("#BlocchioFarmingGrowthRow", false);
        }
        
        return farmingActive;
    }
}
