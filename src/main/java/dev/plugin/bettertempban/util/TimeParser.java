package dev.plugin.bettertempban.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ban durations such as 30s, 5m, 2h or 7d: a whole number and one unit, in either case.
 */
public final class TimeParser {

    private static final Pattern FORMAT = Pattern.compile("(\\d+)([smhd])", Pattern.CASE_INSENSITIVE);
    private static final Map<Character, Long> UNIT_MILLIS =
            Map.of('s', 1000L, 'm', 60_000L, 'h', 3_600_000L, 'd', 86_400_000L);

    private TimeParser() {}

    /**
     * Milliseconds, since callers add the result to epoch millis. Anything that is not a number and
     * a unit, or too large for a long, gives -1.
     */
    public static long parse(String input) {
        Matcher m = FORMAT.matcher(input);
        if (!m.matches()) return -1;
        try {
            return Math.multiplyExact(Long.parseLong(m.group(1)),
                    UNIT_MILLIS.get(Character.toLowerCase(m.group(2).charAt(0))));
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }
}
