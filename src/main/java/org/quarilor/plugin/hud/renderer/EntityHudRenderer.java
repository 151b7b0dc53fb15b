package org.quarilor.plugin.hud.renderer;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.DisplayNameComponent;
import com.hypixel.hytale.server.core.modules.entity.tracker.NetworkId;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import java.lang.reflect.Method;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.quarilor.plugin.api.BlocchioAPI;
import org.quarilor.plugin.hud.LookHud;
import org.quarilor.plugin.hud.LookHudService;
import org.quarilor.plugin.hud.ui.HudUiAdapter;

/**
 * Renderer per l'entity HUD.
 * 
 * Responsabilità:
 * - Raccolta del target entity
 * - Raccolta del nome, ID e status dell'entity
 * - Lettura della health dalla stat map dell'entity
 * - Aggiornamento dei campi del LookHud
 * - Rendering sul client tramite HudUiAdapter
 */
public final class EntityHudRenderer {
    
    private EntityHudRenderer() {} // Utility class
    
    /**
     * Aggiorna e renderizza l'entity HUD.
     * 
     * Logica:
     * - Se entity HUD non abilitato o suppressEntityHud: nasconde l'HUD
     * - Cerca l'entity entro entityMaxDistance
     * - Se trovato: raccoglie tutti i dati dell'entity e li renderizza
     * - Legge la health dalla stat map (se disponibile)
     * - Aggiorna i widget della UI con valori calcolati
     * - Controlla se mostrare la barra o il label della health
     * 
     * @param ref Referenza al giocatore
     * @param hud LookHud instance da aggiornare
     * @param ui HudUiAdapter per i comandi UI
     * @param store Entity store
     * @param entityMaxDistance Raggio di raycasting per l'entity
     * @param suppressEntityHud true per sopprimere il rendering di questo HUD
     */
    public static void render(@Nonnull Ref<EntityStore> ref, @Nonnull LookHud hud, 
                               @Nonnull HudUiAdapter ui, @Nonnull Store<EntityStore> store,
                               double entityMaxDistance, boolean suppressEntityHud) {
        if (!hud.isEntityHudEnabled() || suppressEntityHud) {
            hide(hud, ui);
            return;
        }

        // Cerca l'entity nel raycast usando reflection
        Ref<?> targetEntityRef = null;
        // An exception from any invocation ends the whole scan, not just that candidate, and
        // targetEntityRef stays null.
        try {
            // Scans TargetUtil's public methods for a target-entity lookup. A method qualifies
            // when its name contains "entity" plus "target" or "look", it returns a Ref, and it
            // takes 2 or 3 parameters with a numeric second one. getMethods returns methods in no
            // fixed order, so which match wins is not guaranteed when several qualify.
            for (Method m : TargetUtil.class.getMethods()) {
                String n = m.getName();
                if (n == null) {
                    continue;
                }
                String ln = n.toLowerCase(Locale.ROOT);
                if (!ln.contains("entity")) {
                    continue;
                }
                if (!(ln.contains("target") || ln.contains("look"))) {
                    continue;
                }
                if (!Ref.class.isAssignableFrom(m.getReturnType())) {
                    continue;
                }

                // Cerca solo (Ref, distance) o (Ref, distance, store)
                Class<?>[] paramTypes = m.getParameterTypes();
                if (paramTypes.length != 2 && paramTypes.length != 3) {
                    continue;
                }

                // Prepara il parametro distance con il tipo corretto
                Object distArg;
                // The distance is converted to the parameter's own type, and negatives become 0.
                // Integer types are rounded, so 7.6 becomes 8. An unsupported type skips the
                // method.
                if (paramTypes[1] == float.class || paramTypes[1] == Float.class) {
                    distArg = (float) Math.max(0.0, entityMaxDistance);
                } else if (paramTypes[1] == double.class || paramTypes[1] == Double.class) {
                    distArg = Math.max(0.0, entityMaxDistance);
                } else if (paramTypes[1] == int.class || paramTypes[1] == Integer.class) {
                    distArg = (int) Math.max(0L, Math.round(entityMaxDistance));
                } else if (paramTypes[1] == long.class || paramTypes[1] == Long.class) {
                    distArg = Math.max(0L, Math.round(entityMaxDistance));
                } else {
                    continue;
                }

                Object result;
                if (paramTypes.length == 3) {
                    // Arguments are passed as (player ref, distance[, store]). The first and third
                    // parameter types are not checked before the call.
                    result = m.invoke(null, ref, distArg, store);
                } else {
                    result = m.invoke(null, ref, distArg);
                }

                // A null or non-Ref result keeps the scan going with the next method.
                if (result instanceof Ref<?> r) {
                    targetEntityRef = r;
                    break;
                }
            }
        } catch (Throwable ignored) {
        }

        // A Ref can exist yet be invalid, for example after its entity was removed, so it is
        // checked before any component lookup.
        if (targetEntityRef != null && targetEntityRef.isValid()) {
            // Assumes the found entity lives in the same EntityStore as the player, since every
            // lookup below uses that store.
            @SuppressWarnings("unchecked")
            Ref<EntityStore> typedTargetEntityRef = (Ref<EntityStore>) targetEntityRef;
            // Raccoglie il nome dell'entity
            Message entityName = Message.raw("Entity");
            try {
                DisplayNameComponent nameComp = store.getComponent(typedTargetEntityRef, DisplayNameComponent.getComponentType());
                if (nameComp != null) {
                    Object nameVal = null;
                    // Cerca un metodo che restituisca il nome
                    for (String mName : new String[]{"getText", "getDisplayName", "getName", "getValue", "getMessage"}) {
                        try {
                            Method m = nameComp.getClass().getMethod(mName);
                            nameVal = m.invoke(nameComp);
                            if (nameVal != null) {
                                break;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    // A Message is used as is, and any other value becomes text through
                    // String.valueOf.
                    if (nameVal instanceof Message m) {
                        entityName = m;
                    } else if (nameVal != null) {
                        entityName = Message.raw(String.valueOf(nameVal));
                    }
                }
            } catch (Throwable ignored) {
            }

            // Raccoglie l'ID di rete
            String entityIdRaw = "";
            try {
                NetworkId nid = store.getComponent(typedTargetEntityRef, NetworkId.getComponentType());
                if (nid != null) {
                    // With id 42 this gives "#42". Without a NetworkId the id stays empty.
                    entityIdRaw = "#" + nid.getId();
                }
            } catch (Throwable ignored) {
            }

            // Calcola il path dell'icona basato sul role del NPC
            String entityIconPath = "../Common/SlotIconUnknownRecipe.png";
            try {
                NPCEntity npc = store.getComponent(typedTargetEntityRef, NPCEntity.getComponentType());
                String roleName = npc != null ? npc.getRoleName() : null;
                if (roleName != null && !roleName.isBlank()) {
                    // An icon registered through BlocchioAPI for the role wins. Otherwise the role
                    // name is used directly as the file name, so role "Sheep" maps to
                    // "Icons/ModelsGenerated/Sheep.png".
                    String registeredIcon = BlocchioAPI.getRegisteredIcon(roleName);
                    entityIconPath = registeredIcon != null ? registeredIcon : "Icons/ModelsGenerated/" + roleName + ".png";
                }
            } catch (Throwable ignored) {
            }

            // Raccoglie lo status dell'entity
            boolean showStatus = hud.isShowEntityStatus();
            // The status is empty when disabled. Otherwise it is "Entity", unless a Player
            // component is present.
            String statusRaw = showStatus ? "Entity" : "";
            if (showStatus) {
                try {
                    Player playerComp = store.getComponent(typedTargetEntityRef, Player.getComponentType());
                    if (playerComp != null) {
                        statusRaw = "Player";
                    }
                } catch (Throwable ignored) {
                }
            }

            // Legge la health dalla stat map dell'entity
            boolean showEntityHealth = hud.isShowEntityHealth();
            String healthText = "";
            // -1 means no health was read, and the bar is only drawn when this is at least 0.
            float healthPercent = -1.0f;
            if (showEntityHealth) {
                try {
                    EntityStatMap statMap = store.getComponent(typedTargetEntityRef, EntityStatMap.getComponentType());
                    if (statMap != null) {
                        int healthIndex = DefaultEntityStatTypes.getHealth();
                        // Integer.MIN_VALUE is treated as an unresolved index, so the lookup falls
                        // back to the asset map by name. A negative index yields no value.
                        if (healthIndex == Integer.MIN_VALUE) {
                            try {
                                healthIndex = EntityStatType.getAssetMap().getIndex("Health");
                            } catch (Throwable ignored) {
                            }
                        }

                        EntityStatValue val = (healthIndex >= 0) ? statMap.get(healthIndex) : null;
                        if (val != null) {
                            float cur = val.get();
                            // Max is floored at 1 to avoid division by zero. With cur 37.4 and max
                            // 80 the text is "37/80" and the percent is 0.4675. The percent is
                            // clamped to 0..1 so the bar never exceeds its width.
                            float max = Math.max(1.0f, val.getMax());
                            healthText = Math.round(cur) + "/" + Math.round(max);
                            healthPercent = Math.max(0.0f, Math.min(1.0f, cur / max));
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            boolean hasHealthValue = showEntityHealth && healthText != null && !healthText.isEmpty();
            // Mostra la barra solo se entity health è ON, modalità barra ON, e percentuale valida
            boolean canShowBar = showEntityHealth && hud.isEntityHealthAsBar() && (healthPercent >= 0.0f);
            // Mostra il label solo se entity health è ON, modalità barra OFF, e testo valido
            boolean healthLabelVisible = showEntityHealth && !hud.isEntityHealthAsBar() && hasHealthValue;

            // Calcola l'anchor per la barra di health
            Anchor healthBarAnchor = new Anchor();
            healthBarAnchor.setLeft(Value.of(0));
            healthBarAnchor.setTop(Value.of(0));
            if (canShowBar) {
                int maxWidth = 150;
                // 150 * 0.4675 rounds to 70 px. A zero percent still draws 1 px.
                int width = Math.max(1, Math.round(maxWidth * healthPercent));
                healthBarAnchor.setWidth(Value.of(width));
                healthBarAnchor.setHeight(Value.of(8));
            } else {
                healthBarAnchor.setWidth(Value.of(1));
                healthBarAnchor.setHeight(Value.of(8));
            }

            // Aggiorna i campi del LookHud con i dati raccolti
            hud.setEntityVisible(true);
            hud.setEntityName(entityName);
            hud.setEntityId(Message.raw(entityIdRaw));
            hud.setEntityStatus(Message.raw(statusRaw));

            // Calcola il nuovo auto-width hint per l'entity HUD
            int extraHint = 0;
            try {
                String entityNameRaw = entityName.getRawText();
                if (entityNameRaw != null) {
                    extraHint = Math.max(extraHint, Math.max(0, entityNameRaw.length() - LookHudService.AUTO_WIDTH_NAME_THRESHOLD_CHARS));
                }
            } catch (Throwable ignored) {
            }

            try {
                if (hud.isShowEntityId() && entityIdRaw != null) {
                    extraHint = Math.max(extraHint, Math.max(0, (2 + entityIdRaw.length()) - LookHudService.AUTO_WIDTH_ID_THRESHOLD_CHARS));
                }
            } catch (Throwable ignored) {
            }

            try {
                if (hud.isShowEntityStatus() && statusRaw != null) {
                    extraHint = Math.max(extraHint, Math.max(0, (2 + statusRaw.length()) - LookHudService.AUTO_WIDTH_ID_THRESHOLD_CHARS));
                }
            } catch (Throwable ignored) {
            }

            // Rende il pannello e aggiorna tutti i widget
            ui.setVisible("#BlocchioLookEntityHud", true);
            ui.setVisible("#BlocchioEntityIcon", true);
            ui.setAssetPath("#BlocchioEntityIcon", entityIconPath);
            ui.setTextSpans("#BlocchioEntityNameLabel", entityName);
            boolean idVisible = hud.isShowEntityId();
            ui.setVisible("#BlocchioEntityIdLabel", idVisible);
            ui.setTextSpans("#BlocchioEntityIdLabel", idVisible ? Message.raw(entityIdRaw) : Message.raw(""));
            ui.setVisible("#BlocchioEntityStatusLabel", showStatus);
            ui.setTextSpans("#BlocchioEntityStatusLabel", showStatus ? Message.raw(statusRaw) : Message.raw(""));
            ui.setVisible("#BlocchioEntityHealthLabel", healthLabelVisible);
            ui.setTextSpans("#BlocchioEntityHealthLabel", healthLabelVisible ? Message.raw(healthText) : Message.raw(""));
            ui.setVisible("#BlocchioEntityHealthBarBack", canShowBar);
            // The fill anchor is always sent, so a hidden bar resets its fill to 1 px.
            ui.setAnchor("#BlocchioEntityHealthBarFill", healthBarAnchor);

            // The hint only grows here, so a shorter entity never shrinks it.
            if (extraHint > hud.getAutoWidthHintLen()) {
                hud.setAutoWidthHintLen(extraHint);
            }
            return;
        }

        // Nessun entity trovato: nascondi l'entity HUD
        hide(hud, ui);
    }
    
    /**
     * Nasconde l'entity HUD.
     * Resetta tutti i campi del LookHud a valori vuoti/false.
     */
    private static void hide(@Nonnull LookHud hud, @Nonnull HudUiAdapter ui) {
        // Clears both the LookHud fields and the client widgets. The 1x8 fill matches the no-bar
        // case in render.
        hud.setEntityVisible(false);
        hud.setEntityName(Message.raw(""));
        hud.setEntityId(Message.raw(""));
        hud.setEntityStatus(Message.raw(""));

        ui.setVisible("#BlocchioLookEntityHud", false);
        ui.setVisible("#BlocchioEntityIcon", false);
        ui.setTextSpans("#BlocchioEntityNameLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioEntityHealthLabel", Message.raw(""));
        ui.setVisible("#BlocchioEntityHealthLabel", false);
        ui.setTextSpans("#BlocchioEntityIdLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioEntityStatusLabel", Message.raw(""));
        ui.setVisible("#BlocchioEntityHealthBarBack", false);

        Anchor fillAnchor = new Anchor();
        fillAnchor.setLeft(Value.of(0));
        fillAnchor.setTop(Value.of(0));
        fillAnchor.setWidth(Value.of(1));
        fillAnchor.setHeight(Value.of(8));
        ui.setAnchor("#BlocchioEntityHealthBarFill", fillAnchor);
    }
}
