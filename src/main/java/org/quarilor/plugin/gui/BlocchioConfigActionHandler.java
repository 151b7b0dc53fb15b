/*
 * Maps an action string from a config page event onto the matching handler of BlocchioConfigGui,
 * with one case per tab, toggle, reset, close or layout-editor button. It returns true once a case
 * has run. It returns false for a null or unknown action, leaving the event unconsumed.
 */
package org.quarilor.plugin.gui;

import javax.annotation.Nonnull;

final class BlocchioConfigActionHandler {
  private BlocchioConfigActionHandler() {}

  static boolean handle(@Nonnull BlocchioConfigGui gui, @Nonnull BlocchioConfigGui.EditorData data) {
    // A null action is treated like an unknown one, because a switch on a null String would throw.
    if (data.action == null) {
      return false;
    }

    switch (data.action) {
      // The three tab cases pass lowercase tab keys to handleTab, and these keys differ from the
      // action names.
      case "TabGeneral" -> {
        gui.handleTab("general");
        return true;
      }
      case "TabBlock" -> {
        gui.handleTab("block");
        return true;
      }
      case "TabEntity" -> {
        gui.handleTab("entity");
        return true;
      }
      case "OpenLayoutEditor" -> {
        gui.handleOpenLayoutEditor();
        return true;
      }
      case "Close" -> {
        gui.handleCloseAction();
        return true;
      }
      case "ToggleName" -> {
        gui.handleToggleName();
        return true;
      }
      case "ToggleId" -> {
        gui.handleToggleId();
        return true;
      }
      case "ToggleOrigin" -> {
        gui.handleToggleOrigin();
        return true;
      }
      case "ToggleCategory" -> {
        gui.handleToggleCategory();
        return true;
      }
      case "ToggleModTag" -> {
        gui.handleToggleModTag();
        return true;
      }
      case "Reset" -> {
        gui.handleReset();
        return true;
      }
      case "ToggleEntityName" -> {
        gui.handleToggleEntityName();
        return true;
      }
      case "ToggleEntityId" -> {
        gui.handleToggleEntityId();
        return true;
      }
      case "ToggleEntityHealth" -> {
        gui.handleToggleEntityHealth();
        return true;
      }
      case "ToggleEntityStatus" -> {
        gui.handleToggleEntityStatus();
        return true;
      }
      default -> {
        return false;
      }
    }
  }
}
