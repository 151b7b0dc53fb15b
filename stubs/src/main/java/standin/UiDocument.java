// Part of the stand-in game server (see README): the client's reader of .ui documents.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the markup {@code Type #Id { Property: value; Child #Id { ... } }} into its elements in
 * document order, each with its depth and declared properties. Style tuples are spread into
 * Style.FontSize and the like, as the server addresses them; other values stay as written.
 */
final class UiDocument {
    record Element(String id, String type, int depth, Map<String, String> props) {
    }

    private final String text;
    private int pos;

    private UiDocument(String text) {
        this.text = text;
    }

    static List<Element> parse(String text) {
        UiDocument parser = new UiDocument(text);
        List<Element> out = new ArrayList<>();
        parser.body(null, 0, out);
        parser.skip();
        if (parser.pos < text.length()) {
            throw parser.error("unexpected '" + text.charAt(parser.pos) + "'");
        }
        return out;
    }

    private void body(Element parent, int depth, List<Element> out) {
        while (skip() && text.charAt(pos) != '}') {
            String word = word();
            skip();
            if (text.charAt(pos) == ':') {
                pos++;
                String value = value();
                expect(';');
                if (parent != null) {
                    put(parent.props(), word, value);
                }
                continue;
            }
            String id = null;
            if (text.charAt(pos) == '#') {
                pos++;
                id = "#" + word();
                skip();
            }
            expect('{');
            Element element = new Element(id, word, depth, new LinkedHashMap<>());
            out.add(element);
            body(element, depth + 1, out);
            expect('}');
        }
    }

    private static void put(Map<String, String> props, String name, String value) {
        if (name.equals("Style") && value.startsWith("(") && value.endsWith(")")) {
            for (String part : splitTopLevel(value.substring(1, value.length() - 1))) {
                int colon = part.indexOf(':');
                if (colon > 0) {
                    put(props, name + "." + part.substring(0, colon).trim(), part.substring(colon + 1).trim());
                }
            }
        } else {
            props.put(name, value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value);
        }
    }

    private static List<String> splitTopLevel(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') quoted = !quoted;
            if (quoted) continue;
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    /** Everything up to the ';' that ends the property, outside parentheses and quotes. */
    private String value() {
        int start = pos, depth = 0;
        boolean quoted = false;
        for (; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == '"') quoted = !quoted;
            if (quoted) continue;
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ';' && depth == 0) break;
        }
        return text.substring(start, pos).trim();
    }

    private String word() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw error("expected a name");
        }
        return text.substring(start, pos);
    }

    private void expect(char c) {
        skip();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("expected '" + c + "'");
        }
        pos++;
    }

    /** Skips blanks and // comments; false at the end of the text. */
    private boolean skip() {
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            } else if (text.startsWith("//", pos)) {
                while (pos < text.length() && text.charAt(pos) != '\n') pos++;
            } else {
                return true;
            }
        }
        return false;
    }

    private IllegalArgumentException error(String what) {
        int line = 1;
        for (int i = 0; i < Math.min(pos, text.length()); i++) {
            if (text.charAt(i) == '\n') line++;
        }
        return new IllegalArgumentException("ui document line " + line + ": " + what);
    }
}
