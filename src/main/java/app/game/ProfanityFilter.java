/*
 * Holds three word sets for screening text and checks, ignoring case, whether a string contains
 * any entry of the reserved-name set. BLOCKED_WORDS is filled first. The other two sets are built
 * by copying it and adding their own extra entries, which makes both of them supersets of it.
 * containsBlocked is the only query, and it scans RESERVED_NAMES rather than BLOCKED_WORDS,
 * matching by substring.
 */
package app.game;

import app.util.SpanUtil;
import java.util.HashSet;
import java.util.Locale;

public abstract class ProfanityFilter {
    /**
     * Base list. Entries come in mixed case and some contain spaces; this works because matching
     * lowercases both sides and uses substring search.
     */
    public static final HashSet BLOCKED_WORDS = new HashSet();
    /**
     * Assigned in the static block once BLOCKED_WORDS is complete: a copy of it plus extra words
     * and staff titles.
     */
    public static final HashSet RESTRICTED_WORDS;
    /**
     * Also a copy of BLOCKED_WORDS, plus staff and server titles; this is the set containsBlocked
     * checks.
     */
    public static final HashSet RESERVED_NAMES;

    static {
        // Entries go in a few at a time through SpanUtil.addAll; the set keeps only one copy of
        // any exact duplicate.
        SpanUtil.addAll(BLOCKED_WORDS, "sex", "feucht", "fuck", "vagina");
        SpanUtil.addAll(BLOCKED_WORDS, "penis", "nude", "porn", "\u00ec\u2039\u0153\u00eb\u00b0\u0153");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00ec\u2039\u0153\u00ed\u0152\u201d", "\u00ec\u201d\u00a8\u00eb\u00b0\u0153",
                "\u00ec\u201d\u00a8\u00eb\u00b9\u00a8", "\u00ec\u201d\u00a8\u00ed\u0152\u201d");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00eb\u00b3\u2018\u00ec\u2039\u00a0", "\u00e3\u2026\u201a\u00e3\u2026\u2026",
                "\u00e3\u2026\u201e", "\u00e3\u201e\u00b1\u00e3\u2026\u2026\u00e3\u201e\u00b2");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00eb\u2039\u02c6\u00ec\u2022\u00a0\u00eb\u00af\u00b8", "\u00ec\u2022\u00a0\u00eb\u00af\u00b8",
                "\u00ea\u00b8\u02c6\u00eb\u00a7\u02c6", "\u00eb\u2039\u02c6\u00eb\u00af\u00b8");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00eb\u2039\u02c6\u00ea\u00b8\u00b0\u00eb\u00af\u00b8", "\u00e3\u201e\u00b7\u00e3\u2026\u0160",
                "\u00ea\u00b0\u0153\u00ea\u00b0\u201e\u00eb\u201a\u02dc",
                "\u00ec\u00a2\u2026\u00ea\u00b0\u201e\u00eb\u201a\u02dc");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00ec\u00a2\u2020\u00ea\u00b0\u201e\u00eb\u201a\u02dc", "\u00ea\u00b0\u02c6\u00eb\u00b3\u00b4",
                "\u00eb\u201c\u00b1\u00ec\u2039\u00a0", "\u00eb\u00a7\u00a4\u00ea\u00b5\u00ad\u00eb\u2026\u00b8");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00eb\u00af\u00b8\u00ec\u00b9\u0153\u00eb\u2020\u02c6",
                "\u00eb\u00af\u00b8\u00ec\u00b9\u0153\u00eb\u2026\u201e", "\u00eb\u00b3\u00b4\u00ec\u00a7\u20ac",
                "\u00eb\u00b9\u00a0\u00ea\u00b0\u20ac");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00eb\u00b9\u00a8\u00ed\u2020\u00b5", "\u00ec\u2013\u2018\u00eb\u2020\u02c6",
                "\u00ec\u2014\u00a0\u00ec\u00b0\u00bd", "\u00ec\u2014\u00bc\u00eb\u00b3\u2018");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00ec\u02dc\u02dc\u00eb\u00b3\u2018", "\u00ec\u2022\u00a0\u00eb\u00b9\u201e",
                "\u00ec\u00a0\u2022\u00eb\u00b0\u2022\u00ec\u2022\u201e", "\u00ec\u00a0\u00a0\u00ec\u017e\u00a5");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00ec\u00a0\u0153\u00ea\u00b8\u00b0\u00eb\u017e\u201e", "\u00ec\u00a2\u2020",
                "\u00ec\u00a7\u20ac\u00eb\u017e\u201e", "\u00ec\u00b0\u00bd\u00eb\u2026\u20ac");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00ed\u02dc\u00b8\u00ea\u00b5\u00ac", "\u00ed\u02dc\u00b8\u00eb\u00aa\u00a8",
                "\u00ed\u203a\u201e\u00eb\u00b9\u00a8", "kurwa");
        SpanUtil.addAll(BLOCKED_WORDS, "skurwysyn", "kurwo", "jebany", "jebaniec");
        SpanUtil.addAll(BLOCKED_WORDS, "jeba\u00c5\u201ecu", "chuju", "zajebany", "zjebany cipa ");
        SpanUtil.addAll(BLOCKED_WORDS, "peda\u00c5\u201a", "cwele", "cwelu", "debil");
        SpanUtil.addAll(BLOCKED_WORDS, "pojebany", "pojebani", "pokurwi", "siktir");
        SpanUtil.addAll(BLOCKED_WORDS, "yarrak", "orospu", "Fahi\u00c5\u0178e", "am\u00c4\u00b1na");
        SpanUtil.addAll(BLOCKED_WORDS, "amc\u00c4\u00b1k", "g\u00c3\u00b6ts\u00c3\u00bcn", "sikim", "yarram");
        SpanUtil.addAll(BLOCKED_WORDS, "g\u00c3\u00b6t\u00c3\u00bcn", "Sikeyim", "Kahpe", "Kaltak");
        SpanUtil.addAll(BLOCKED_WORDS, "cycki", "fiuty", "kutas", "wyjeba");
        SpanUtil.addAll(BLOCKED_WORDS, "zjeba\u00c4\u2021", "filho da puta", "arrombado", "viado");
        SpanUtil.addAll(BLOCKED_WORDS, "corno", "macaco", "seu preto", "puta");
        SpanUtil.addAll(BLOCKED_WORDS, "cuz\u00c3\u00a3o", "cus\u00c3\u00a3o", "buceta", "vai toma no cu");
        SpanUtil.addAll(BLOCKED_WORDS, "vai se foder", "fuder", "foder", "porra");
        SpanUtil.addAll(BLOCKED_WORDS, "poha", "lixo", "vagabundo", "otario");
        SpanUtil.addAll(BLOCKED_WORDS, "troxa", "trouxa", "filho duma egua", "meu pinto");
        SpanUtil.addAll(BLOCKED_WORDS, "meu pau", "tua bunda", "me chupa", "putinha");
        SpanUtil.addAll(BLOCKED_WORDS, "vagabunda", "bucetinha", "arrombada", "pau no cu");
        SpanUtil.addAll(BLOCKED_WORDS, "boquete", "gozar", "pendej", "chinga");
        SpanUtil.addAll(BLOCKED_WORDS, "perra", "subnormal", "malparid", "ojete");
        SpanUtil.addAll(BLOCKED_WORDS, "puto", "hijueput", "maric", "joto");
        SpanUtil.addAll(BLOCKED_WORDS, "maldit", "teta", "hijo de puta", "mierda");
        SpanUtil.addAll(BLOCKED_WORDS, "mierdero", "pja", "pechos", "poronga");
        SpanUtil.addAll(BLOCKED_WORDS, "panocha", "narizon", "gordo", "frenton");
        SpanUtil.addAll(BLOCKED_WORDS, "teton", "obeso", "obesa", "gorda");
        SpanUtil.addAll(BLOCKED_WORDS, "retrasado mental", "inbesil", "orejon", "drix");
        SpanUtil.addAll(BLOCKED_WORDS, "chupame", "una paja", "panzon", "tablona");
        SpanUtil.addAll(BLOCKED_WORDS, "putito", "putita", "cabezona", "pudrete");
        SpanUtil.addAll(BLOCKED_WORDS, "ojala te mueras", "narizota", "panzota", "muerete");
        SpanUtil.addAll(BLOCKED_WORDS, "bastardo", "jebem", "picka", "kurac");
        SpanUtil.addAll(BLOCKED_WORDS, "kurva", "drolja", "muda", "\u00d9\u0192\u00d8\u00b3\u00d9\u2026\u00d9\u0192");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00d9\u201a\u00d8\u00ad\u00d8\u00a8\u00d9\u2021",
                "\u00d9\u2026\u00d9\u2026\u00d8\u00ad\u00d9\u02c6\u00d9\u2020",
                "\u00d9\u2026\u00d9\u2026\u00d8\u00ad\u00d9\u02c6\u00d9\u2020\u00d9\u2021",
                "\u00d8\u00b4\u00d8\u00b1\u00d9\u2026\u00d9\u02c6\u00d8\u00b7");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00d9\u2026\u00d9\u2020\u00d9\u0160\u00d9\u02c6\u00d9\u0192",
                "\u00d8\u00a7\u00d9\u2020\u00d9\u0160\u00d9\u0192\u00d9\u0192",
                "\u00d8\u00b4\u00d8\u00b1\u00d9\u2026\u00d9\u02c6\u00d8\u00b7\u00d9\u2021",
                "\u00d9\u2026\u00d9\u2020\u00d9\u0160\u00d9\u02c6\u00d9\u0192\u00d9\u2021");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00d8\u00b2\u00d8\u00a8\u00d9\u0160", "\u00d8\u00ae\u00d9\u2020\u00d9\u0160\u00d8\u00ab",
                "\u00d8\u00b9\u00d8\u00a7\u00d9\u2021\u00d8\u00b1\u00d9\u2021",
                "\u00d8\u00b7\u00d9\u0160\u00d8\u00b2\u00d9\u0192");
        SpanUtil.addAll(BLOCKED_WORDS, "\u00d9\u2026\u00d9\u0192\u00d9\u02c6\u00d8\u00aa\u00d9\u0192",
                "\u00d9\u2026\u00d9\u0192\u00d9\u02c6\u00d9\u2021",
                "\u00d9\u2026\u00d9\u0192\u00d8\u00a7\u00d9\u02c6\u00d9\u0160",
                "\u00d8\u00a7\u00d8\u00b3\u00d8\u00aa\u00d9\u0192");
        // These single entries are added directly, and they still come before the copies below, so
        // they reach both derived sets.
        BLOCKED_WORDS.add("\u00d8\u00b2\u00d8\u00a8\u00d9\u0192");
        BLOCKED_WORDS.add("\u00d9\u2026\u00d8\u00b5\u00d9\u0160");
        // The copy must follow every BLOCKED_WORDS addition, because addAll copies the contents
        // present at this moment; words added to BLOCKED_WORDS later would not appear here.
        RESTRICTED_WORDS = new HashSet();
        RESTRICTED_WORDS.addAll(BLOCKED_WORDS);
        RESTRICTED_WORDS.add("suche");
        RESTRICTED_WORDS.add("chupo");
        RESTRICTED_WORDS.add("chupa");
        // Mixed-case entries such as "Admin" stay separate from lowercase ones inside the set;
        // case is folded only when text is matched.
        SpanUtil.addAll(RESTRICTED_WORDS, "pica", "Admin", "Administrator", "GameMaster");
        SpanUtil.addAll(RESTRICTED_WORDS, "junge", "busco", "girl", "boy");
        SpanUtil.addAll(RESTRICTED_WORDS, "chico", "lindo", "novia", "boyfriend");
        RESTRICTED_WORDS.add("girlfriend");
        // Built the same way, so it too holds only the BLOCKED_WORDS contents present at this
        // point.
        RESERVED_NAMES = new HashSet();
        RESERVED_NAMES.addAll(BLOCKED_WORDS);
        RESERVED_NAMES.add("Admin");
        RESERVED_NAMES.add("Administrator");
        RESERVED_NAMES.add("GameMaster");
        // "ADMIN" and "Admin" are separate set entries but match the same text, because
        // containsBlocked lowercases each word before comparing.
        SpanUtil.addAll(RESERVED_NAMES, "MOD", "ADMIN", "SERVER", "Moderador");
        RESERVED_NAMES.add("Moderator");
    }

    /**
     * Returns true as soon as one reserved entry appears anywhere in text, ignoring case:
     * "xAdminx" lowercases to "xadminx", which contains "admin". Matching is by substring, so an
     * entry inside a longer name also counts. A null text throws NullPointerException, because the
     * set is never empty and the first pass calls toLowerCase on it.
     */
    public static boolean containsBlocked(final String text) {
        for (final String word : (HashSet<String>) RESERVED_NAMES) {
            if (text.toLowerCase(Locale.US).contains(word.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
