/*
 * Stand-in for the platform's query filter: a property path, a compare operator and a value,
 * evaluated by the host's in-memory store on each row. A path such as a.b.c reads through
 * references, an entry on the way is expanded and any of its rows may match, and a reference at the
 * end compares by its id. Operators: =, !=, <>, >, >=, <, <=, in, not in, like, is null,
 * is not null. and/or join another filter to this one (changing it) from left to right;
 * of("a = ? or b = ?", x, y) reads such a text. The serialized form is the filter's Java
 * serialization in Base64, which round-trips every value type.
 */
package kd.bos.orm.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;

/**
 * Checks rows in memory through test, while the platform's filter is turned into SQL that the
 * database runs, so matching here follows the Java comparisons below.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    private static final Pattern CONDITION = Pattern.compile(
            "\\s*(\\S+)\\s+(=|!=|<>|>=|<=|>|<|like|not in|in|is null|is not null)\\s*(\\?)?\\s*", Pattern.CASE_INSENSITIVE);

    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public static QFilter of(String expression, Object... params) {
        String[] parts = expression.split("(?i)\\s+(?=(and|or)\\s)");
        QFilter result = null;
        int next = 0;
        for (String part : parts) {
            String join = null;
            if (result != null) {
                join = part.trim().substring(0, part.trim().indexOf(' ')).toLowerCase(Locale.ROOT);
                part = part.trim().substring(join.length());
            }
            Matcher matcher = CONDITION.matcher(part);
            if (!matcher.matches()) {
                throw new KDBizException("unreadable filter " + expression);
            }
            QFilter one = new QFilter(matcher.group(1), matcher.group(2), matcher.group(3) == null ? null : params[next++]);
            result = result == null ? one : "and".equals(join) ? result.and(one) : result.or(one);
        }
        return result;
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    public String toSerializedString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new KDBizException(e.toString());
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static QFilter fromSerializedString(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new KDBizException(e.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] join : joined) {
            text.append((Boolean) join[0] ? " and (" : " or (").append(join[1]).append(')');
        }
        return text.toString();
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Host side: whether the row passes this filter.
     */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] join : joined) {
            result = (Boolean) join[0] ? result && ((QFilter) join[1]).test(row) : result || ((QFilter) join[1]).test(row);
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = valuesOf(row, property);
        if (found.isEmpty()) {
            found = Collections.singletonList(null);
        }
        for (Object one : found) {
            if (matches(one)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object left) {
        switch (cp) {
            case "=":
                return same(left, value);
            case "!=":
            case "<>":
                return !same(left, value);
            case ">":
                return left != null && compare(left, value) > 0;
            case ">=":
                return left != null && compare(left, value) >= 0;
            case "<":
                return left != null && compare(left, value) < 0;
            case "<=":
                return left != null && compare(left, value) <= 0;
            case "in":
                return inValues(left);
            case "not in":
                return !inValues(left);
            case "like":
                return left != null && like(left.toString(), String.valueOf(value));
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            default:
                throw new KDBizException("unknown compare operator " + cp);
        }
    }

    private boolean inValues(Object left) {
        Collection<?> candidates;
        if (value instanceof Collection) {
            candidates = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            candidates = Arrays.asList((Object[]) value);
        } else {
            candidates = Collections.singletonList(value);
        }
        for (Object candidate : candidates) {
            if (same(left, candidate)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /**
     * Host side: the values a dotted path reaches from a row. A flat query row holding the whole
     * path answers it directly; a missing property reads as null.
     */
    public static List<Object> valuesOf(DynamicObject row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        if (row.containsProperty(path)) {
            current.set(0, row.get(path));
            return idsOf(current);
        }
        for (String segment : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object one : current) {
                Object reached = one instanceof DynamicObject ? read((DynamicObject) one, segment) : null;
                if (reached instanceof DynamicObjectCollection) {
                    next.addAll((DynamicObjectCollection) reached);
                } else {
                    next.add(reached);
                }
            }
            current = next;
        }
        return idsOf(current);
    }

    private static List<Object> idsOf(List<Object> values) {
        List<Object> result = new ArrayList<>(values.size());
        for (Object one : values) {
            result.add(one instanceof DynamicObject ? read((DynamicObject) one, "id") : one);
        }
        return result;
    }

    private static Object read(DynamicObject object, String name) {
        return object.containsProperty(name) ? object.get(name) : null;
    }

    /**
     * Host side: equality as the database sees it; numbers of any type compare by value.
     */
    public static boolean same(Object left, Object right) {
        if (left == null || right == null) {
            return left == right;
        }
        return compare(left, right) == 0;
    }

    /**
     * Host side: ordering of two column values; numbers by value, dates by time, the rest as text.
     */
    public static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal leftNumber = toNumber(left);
            BigDecimal rightNumber = toNumber(right);
            if (leftNumber != null && rightNumber != null) {
                return leftNumber.compareTo(rightNumber);
            }
        }
        return left.toString().compareTo(right.toString());
    }

    private static BigDecimal toNumber(Object value) {
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
