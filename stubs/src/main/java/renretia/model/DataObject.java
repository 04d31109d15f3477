// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map of named values. A field marked {@link Key} is the same datum as the entry of its name:
 * putting the entry sets the field, and reading the entries sees the field's current value.
 */
public class DataObject extends AbstractMap<String, Object> {

    private static final Map<Class<?>, Map<String, java.lang.reflect.Field>> KEY_FIELDS = new ConcurrentHashMap<>();

    private final Map<String, Object> entries = new LinkedHashMap<>();

    @Override
    public Object put(String key, Object value) {
        java.lang.reflect.Field field = keyFields().get(key);
        if (field == null) {
            return entries.put(key, value);
        }
        try {
            Object old = field.get(this);
            field.set(this, value);
            return old;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        Map<String, Object> all = new LinkedHashMap<>();
        keyFields().forEach((name, field) -> {
            try {
                Object value = field.get(this);
                if (value != null) {
                    all.put(name, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        all.putAll(entries);
        return all.entrySet();
    }

    private Map<String, java.lang.reflect.Field> keyFields() {
        return KEY_FIELDS.computeIfAbsent(getClass(), type -> {
            Map<String, java.lang.reflect.Field> fields = new LinkedHashMap<>();
            for (Class<?> c = type; c != DataObject.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    Key key = field.getAnnotation(Key.class);
                    if (key != null) {
                        field.setAccessible(true);
                        fields.put(key.value().isEmpty() ? field.getName() : key.value(), field);
                    }
                }
            }
            return fields;
        });
    }
}
