// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A literal text or a translation key (resolved from assets/<ns>/lang/en_us.json), a style and siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    private String getContentsString() {
        if (key == null) return text;
        String translated = Lang.get(key);
        return translated != null ? translated : key;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override
    public String toString() { return "Component{" + getString() + ", " + style + "}"; }

    /** en_us translations, loaded per namespace on first use (the namespace is a dotted segment of the key). */
    static final class Lang {
        private static final Map<String, Map<String, String>> BY_NAMESPACE = new HashMap<>();

        /**
         * Each dotted segment of the key is tried as a namespace's en_us file, so a.b.c checks
         * namespaces a, then b, then c; vanilla reads one loaded language map instead.
         */
        static synchronized String get(String key) {
            for (String segment : key.split("\\.")) {
                String v = BY_NAMESPACE.computeIfAbsent(segment, Lang::load).get(key);
                if (v != null) return v;
            }
            return null;
        }

        private static Map<String, String> load(String namespace) {
            Map<String, String> map = new HashMap<>();
            if (!namespace.matches("[a-z0-9_.-]+")) return map;
            try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in != null) JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(entry -> map.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return map;
        }
    }
}
