/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * Comparison of attribute values with query values. Handles are equal by item id, identifiers by
 * identifier or by their string id, numbers by value, dates by time (also against epoch
 * milliseconds and ISO-8601 text), HTML text by its plain text.
 */
final class Values {

    private Values() {
    }

    /** The elements of a list or array value; a single value as one element; none for null. */
    static List<Object> elements(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** Whether a value is set: not null, not an empty list and not empty text. */
    static boolean exists(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            return !elements(value).isEmpty();
        }
        String text = text(value);
        return text == null || !text.isEmpty();
    }

    /** The text of a value (plain text of HTML, string id of an identifier); null for non-text values. */
    static String text(Object value) {
        if (value instanceof XMLString) {
            return ((XMLString) value).getPlainText();
        }
        if (value instanceof Identifier) {
            return ((Identifier<?>) value).getStringIdentifier();
        }
        if (value instanceof CharSequence || value instanceof Enum) {
            return value.toString();
        }
        return null;
    }

    static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return equalOneWay(a, b) || equalOneWay(b, a);
    }

    private static boolean equalOneWay(Object a, Object b) {
        if (a instanceof IItemHandle) {
            if (b instanceof IItemHandle) {
                return ((IItemHandle) a).getItemId().equals(((IItemHandle) b).getItemId());
            }
            return b instanceof CharSequence && ((IItemHandle) a).getItemId().getUuidValue().equals(b.toString());
        }
        if (a instanceof Identifier) {
            if (b instanceof Identifier) {
                return a.equals(b);
            }
            Identifier<?> id = (Identifier<?>) a;
            return b instanceof CharSequence
                    && (id.getStringIdentifier().equals(b.toString()) || id.getScopedIdentifier().equals(b.toString()));
        }
        if (a instanceof Number) {
            Double other = number(b);
            return other != null && Double.compare(((Number) a).doubleValue(), other) == 0;
        }
        if (a instanceof Date) {
            Long other = millis(b);
            return other != null && ((Date) a).getTime() == other;
        }
        if (a instanceof Boolean) {
            return (b instanceof Boolean || b instanceof CharSequence) && a.toString().equalsIgnoreCase(b.toString());
        }
        if (a instanceof XMLString || a instanceof CharSequence || a instanceof Enum) {
            String other = text(b);
            return other != null && text(a).equals(other);
        }
        return a.equals(b);
    }

    /** The order of two values; null when they cannot be ordered. */
    static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Number || b instanceof Number) {
            Double x = number(a);
            Double y = number(b);
            if (x != null && y != null) {
                return Double.compare(x, y);
            }
            if (!(a instanceof Date || b instanceof Date)) {
                return null;
            }
        }
        if (a instanceof Date || b instanceof Date) {
            Long x = millis(a);
            Long y = millis(b);
            return x == null || y == null ? null : Long.compare(x, y);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        String x = text(a);
        String y = text(b);
        return x == null || y == null ? null : x.compareTo(y);
    }

    /** The order for sorting: null first, then by {@link #compare}, else by text form. */
    static int sortOrder(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer order = compare(a, b);
        if (order != null) {
            return order;
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof CharSequence) {
            try {
                return Double.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Epoch milliseconds of a date, a number, or ISO-8601 text (date or date-time, UTC unless given). */
    static Long millis(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof CharSequence) {
            String text = value.toString().trim();
            try {
                return Instant.parse(text).toEpochMilli();
            } catch (DateTimeParseException e) {
                // try the next form
            }
            try {
                return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException e) {
                // try the next form
            }
            try {
                return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            } catch (DateTimeParseException e) {
                return null;
            }
        }
        return null;
    }

    /** Case-insensitive match of text against a pattern with * (any run) and ? (any one character). */
    static boolean wildcardMatch(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE
                | java.util.regex.Pattern.DOTALL).matcher(text).matches();
    }

    static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
