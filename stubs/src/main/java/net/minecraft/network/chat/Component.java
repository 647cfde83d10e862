package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for Minecraft's chat component: literal or translated text, with a style and appended parts. */
public final class Component {
    /**
     * Only %s and %n$s are matched here, whereas Minecraft's translation format also reads %% as a
     * literal percent sign, which this stub leaves as written.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    /** The stand-in shows plain text, so a colour changes nothing. */
    public Component withStyle(ChatFormatting format) {
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The text as shown: translations resolved, "%s" and "%1$s" filled from the arguments. */
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            Matcher m = ARG.matcher(Language.getOrDefault(key));
            int next = 0;
            while (m.find()) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                String value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
                m.appendReplacement(out, Matcher.quoteReplacement(value));
            }
            m.appendTail(out);
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
