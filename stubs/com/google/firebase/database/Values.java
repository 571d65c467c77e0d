// Stand-in for Firebase Realtime Database (com.google.firebase.database): a JSON tree held by the app process. Not Google's code.
package com.google.firebase.database;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tree's values and their rules. A node is null (absent), a String, Long, Double, Boolean, or a
 * Map of key to non-null node, never empty. Maps in the tree are TreeMaps in key order and are never
 * changed once stored (writes copy the maps along the path), so snapshots can share them.
 */
final class Values {

    private Values() {
    }

    /** Bean mapping as Firebase does it: public fields and public getters/setters, @Exclude honoured. */
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .annotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember m) {
                    return m.hasAnnotation(Exclude.class) || super.hasIgnoreMarker(m);
                }
            })
            .visibility(PropertyAccessor.ALL, Visibility.NONE)
            .visibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.GETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.IS_GETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY)
            .disable(MapperFeature.INFER_PROPERTY_MUTATORS, MapperFeature.ALLOW_FINAL_FIELDS_AS_MUTATORS,
                    MapperFeature.USE_GETTERS_AS_SETTERS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .serializationInclusion(JsonInclude.Include.NON_NULL)
            .build();

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIntKey(a), ib = asIntKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asIntKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Value order for orderByChild/orderByValue: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0; // null/null and object/object tie; callers then order by key
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof String) {
            return 3;
        }
        return 4;
    }

    /** Splits "a/b/c" (slashes at the ends ignored) into checked keys. */
    static String[] segments(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString'");
        }
        String trimmed = path.replaceAll("^/+|/+$", "");
        if (trimmed.isEmpty()) {
            return new String[0];
        }
        String[] parts = trimmed.split("/+");
        for (String part : parts) {
            checkKey(part, path);
        }
        return parts;
    }

    static void checkKey(String key, String context) {
        boolean ok = !key.isEmpty();
        for (int i = 0; i < key.length() && ok; i++) {
            char c = key.charAt(i);
            ok = "/.#$[]".indexOf(c) < 0 && c >= 32 && c != 127;
        }
        if (!ok) {
            throw new DatabaseException("Invalid Firebase Database path: " + context + ". Keys must be"
                    + " non-empty and must not contain '/', '.', '#', '$', '[', ']' or control characters");
        }
    }

    /** The node at a relative path (as keys) below a node, or null. */
    @SuppressWarnings("unchecked")
    static Object childAt(Object node, String[] keys) {
        for (String key : keys) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of root with value placed at keys[from..]; maps left empty disappear. */
    @SuppressWarnings("unchecked")
    static Object setAt(Object root, String[] keys, int from, Object value) {
        if (from == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = root instanceof Map
                ? new TreeMap<>((Map<String, Object>) root) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = setAt(map.get(keys[from]), keys, from + 1, value);
        if (child == null) {
            map.remove(keys[from]);
        } else {
            map.put(keys[from], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Converts what a caller writes (POJO, map, list, string, number, boolean, null) to a node. */
    static Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        JsonNode json;
        try {
            json = MAPPER.valueToTree(value);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert " + value.getClass().getName()
                    + " for the database: " + e.getMessage(), e);
        }
        return fromJson(json, System.currentTimeMillis());
    }

    /** Converts parsed JSON to a node, replacing ServerValue.TIMESTAMP with now. */
    static Object fromJson(JsonNode json, long now) {
        if (json == null || json.isNull() || json.isMissingNode()) {
            return null;
        }
        if (json.isObject() || json.isArray()) {
            // The timestamp comes from the local clock here, whereas Firebase puts in the server's
            // time when the write reaches it.
            if (json.size() == 1 && "timestamp".equals(json.path(".sv").textValue())) {
                return now;
            }
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (json.isArray()) { // arrays are stored as maps keyed "0", "1", ...
                for (int i = 0; i < json.size(); i++) {
                    putChild(map, String.valueOf(i), fromJson(json.get(i), now));
                }
            } else {
                Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    // Keys holding a '.' always fail here, ".priority" and ".value" too, which
                    // Firebase accepts as a node's priority and value.
                    checkKey(field.getKey(), field.getKey());
                    putChild(map, field.getKey(), fromJson(field.getValue(), now));
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json.isTextual()) {
            return json.textValue();
        }
        if (json.isBoolean()) {
            return json.booleanValue();
        }
        if (json.isIntegralNumber() && json.canConvertToLong()) {
            return json.longValue();
        }
        if (json.isNumber()) {
            double d = json.doubleValue();
            // Whole numbers come back as Long, as on Firebase.
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        return json.asText();
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) {
            map.put(key, child);
        }
    }

    /** A copy callers may change: maps become LinkedHashMaps in the same order. */
    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** Reads a node as the given type (bean, boxed number, String, Map, Object). */
    static <T> T convert(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        try {
            return MAPPER.convertValue(copy(node), type);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                    + " to " + type.getName() + ": " + e.getMessage(), e);
        }
    }
}
