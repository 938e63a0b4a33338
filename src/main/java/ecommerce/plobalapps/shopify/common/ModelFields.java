package ecommerce.plobalapps.shopify.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills a model's property that has no setter: the setter set{Name} when the model has one, else the
 * field of that name. The models keep only the accessors their screens use; the parsers here write
 * the rest.
 */
public final class ModelFields {
    private ModelFields() {
    }

    public static <T> T set(T model, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : model.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1
                    && (value == null || box(method.getParameterTypes()[0]).isInstance(value))) {
                try {
                    method.invoke(model, value);
                    return model;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(model, value);
                return model;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException(model.getClass().getSimpleName() + " has no property " + name);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == long.class) return Long.class;
        return type;
    }
}
