// Part of the stand-in game server (see README): what one player's game client shows.
package standin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The client's side of the HUDs and the open page: every element's properties as the server's
 * commands left them, the page's event bindings, and the chat. Changes are collected until
 * {@link #flush} hands them to the console, one line per property that changed.
 */
public final class ClientView {
    /** Reads a UI document by its path under Common/UI/Custom/ of the loaded packs; null when missing. */
    static Function<String, String> documents = path -> null;
    /** Text for a translation key; null when none. */
    static Function<String, String> translations = key -> null;

    private final String player;
    private final Map<String, Surface> huds = new LinkedHashMap<>();
    private Surface page;
    private InteractiveCustomUIPage<?> openPage;
    private final List<UIEventBuilder.Binding> bindings = new ArrayList<>();
    private final List<String> chat = new ArrayList<>();
    private final Map<String, String> changes = new LinkedHashMap<>();

    /** The elements one HUD or page declared, by id, in document order. */
    private static final class Surface {
        final String label;
        final List<UiDocument.Element> elements = new ArrayList<>();
        final Map<String, UiDocument.Element> byId = new LinkedHashMap<>();

        Surface(String label) {
            this.label = label;
        }
    }

    public ClientView(String player) {
        this.player = player;
    }

    public void showHud(String id, UICommandBuilder builder) {
        Surface hud = new Surface("hud");
        huds.put(id, hud);
        changes.put(player + " hud " + id + " shown", null);
        apply(hud, builder);
    }

    public void updateHud(String id, UICommandBuilder builder, boolean clear) {
        Surface hud = huds.get(id);
        if (hud != null) {
            apply(hud, builder);
        }
    }

    public void removeHud(String id) {
        if (huds.remove(id) != null) {
            changes.put(player + " hud " + id + " removed", null);
        }
    }

    public void openPage(InteractiveCustomUIPage<?> newPage, UICommandBuilder cmd, UIEventBuilder events) {
        openPage = newPage;
        page = new Surface("page");
        bindings.clear();
        bindings.addAll(events.getBindings());
        changes.put(player + " page " + newPage.getClass().getSimpleName() + " opened", null);
        apply(page, cmd);
    }

    public void updatePage(InteractiveCustomUIPage<?> from, UICommandBuilder cmd, UIEventBuilder events, boolean clear) {
        if (from != openPage) {
            return;
        }
        apply(page, cmd);
        if (events != null) {
            bindings.addAll(events.getBindings());
        }
    }

    public void closePage(InteractiveCustomUIPage<?> from) {
        if (from == openPage) {
            changes.put(player + " page " + from.getClass().getSimpleName() + " closed", null);
            openPage = null;
            page = null;
            bindings.clear();
        }
    }

    public void chat(Message message) {
        chat.add(player + " chat: " + plainText(message));
    }

    /** A property of a HUD element ("hud") or page element ("page"), or null. */
    public String get(String surface, String selector) {
        List<Surface> surfaces = surface.equals("page") ? (page == null ? List.of() : List.of(page)) : List.copyOf(huds.values());
        int dot = selector.indexOf('.');
        for (Surface s : surfaces) {
            UiDocument.Element e = s.byId.get(selector.substring(0, dot));
            if (e != null) {
                return e.props().get(selector.substring(dot + 1));
            }
        }
        return null;
    }

    public boolean hasPage() {
        return openPage != null;
    }

    /** Activates an element of the open page: its Activating bindings fire. */
    public void click(Ref<EntityStore> ref, String selector) {
        fire(ref, CustomUIEventBindingType.Activating, selector);
    }

    /** Sets "#Element.Property" on the open page as the person did, then fires its ValueChanged bindings. */
    public void change(Ref<EntityStore> ref, String selectorWithProperty, String value) {
        requirePage();
        int dot = selectorWithProperty.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("name the property: #Element.Value");
        }
        set(page, selectorWithProperty, value);
        fire(ref, CustomUIEventBindingType.ValueChanged, selectorWithProperty.substring(0, dot));
    }

    private void fire(Ref<EntityStore> ref, CustomUIEventBindingType type, String selector) {
        requirePage();
        InteractiveCustomUIPage<?> target = openPage;
        List<UIEventBuilder.Binding> matching = bindings.stream()
            .filter(b -> b.type() == type && b.selector().equals(selector)).toList();
        if (matching.isEmpty()) {
            chat.add(player + " ! page has no " + type + " binding on " + selector);
        }
        for (UIEventBuilder.Binding binding : matching) {
            if (openPage != target) {
                break;
            }
            Map<String, String> data = new LinkedHashMap<>();
            binding.data().getEntries().forEach((key, value) -> {
                String read = key.startsWith("@") ? get("page", value) : value;
                if (read != null) {
                    data.put(key, read);
                }
            });
            deliver(target, ref, data);
        }
    }

    private static <T> void deliver(InteractiveCustomUIPage<T> page, Ref<EntityStore> ref, Map<String, String> data) {
        page.handleDataEvent(ref, ref.getStore(), page.getCodec().decode(data));
    }

    private void requirePage() {
        if (openPage == null) {
            throw new IllegalArgumentException(player + " has no page open");
        }
    }

    private void apply(Surface surface, UICommandBuilder builder) {
        for (UICommandBuilder.Command command : builder.getCommands()) {
            if (command.kind() == UICommandBuilder.Kind.APPEND) {
                String document = documents.apply(command.target());
                if (document == null) {
                    changes.put(player + " " + surface.label + " ! no document " + command.target(), null);
                    continue;
                }
                for (UiDocument.Element element : UiDocument.parse(document)) {
                    surface.elements.add(element);
                    if (element.id() != null) {
                        surface.byId.put(element.id(), element);
                    }
                }
            } else {
                set(surface, command.target(), render(command.value()));
            }
        }
    }

    private void set(Surface surface, String selector, String value) {
        int dot = selector.indexOf('.');
        UiDocument.Element element = dot < 0 ? null : surface.byId.get(selector.substring(0, dot));
        if (element == null) {
            changes.put(player + " " + surface.label + " ! no element for " + selector, null);
            return;
        }
        String old = element.props().put(selector.substring(dot + 1), value);
        if (!value.equals(old == null ? "" : old)) {
            changes.put(player + " " + surface.label + " " + selector, value);
        }
    }

    private static String render(Object value) {
        return value instanceof Message message ? plainText(message) : String.valueOf(value);
    }

    /** The text a person reads: raw text or the translation, then the inserted children. */
    public static String plainText(Message message) {
        StringBuilder sb = new StringBuilder();
        if (message.getRawText() != null) {
            sb.append(message.getRawText());
        } else if (message.getMessageId() != null) {
            String text = translations.apply(message.getMessageId());
            sb.append(text != null ? text : message.getMessageId());
        }
        message.getChildren().forEach(child -> sb.append(plainText(child)));
        return sb.toString();
    }

    /** Chat lines, then each changed property as "player hud|page #Element.Property = value". */
    public String flush() {
        StringBuilder sb = new StringBuilder();
        chat.forEach(line -> sb.append(line).append('\n'));
        changes.forEach((key, value) -> sb.append(key).append(value == null ? "" : " = " + value).append('\n'));
        chat.clear();
        changes.clear();
        return sb.toString();
    }

    /** The HUDs and the page as they stand: visible elements with their properties, indented by depth. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        huds.forEach((id, hud) -> describe(sb, "hud " + id, hud));
        if (page != null) {
            describe(sb, "page " + openPage.getClass().getSimpleName(), page);
        }
        return sb.length() == 0 ? player + " shows nothing\n" : sb.toString();
    }

    private void describe(StringBuilder sb, String title, Surface surface) {
        sb.append(player).append(' ').append(title).append('\n');
        int hiddenBelow = Integer.MAX_VALUE;
        for (UiDocument.Element e : surface.elements) {
            if (e.depth() > hiddenBelow) {
                continue;
            }
            hiddenBelow = "false".equals(e.props().get("Visible")) ? e.depth() : Integer.MAX_VALUE;
            if (hiddenBelow != Integer.MAX_VALUE) {
                continue;
            }
            sb.append("  ".repeat(e.depth() + 1)).append(e.type()).append(e.id() == null ? "" : " " + e.id());
            e.props().forEach((k, v) -> {
                if (!k.equals("Visible") && !k.startsWith("Style.") && !v.isEmpty()) {
                    sb.append("  ").append(k).append('=').append(v);
                }
            });
            sb.append('\n');
        }
    }
}
