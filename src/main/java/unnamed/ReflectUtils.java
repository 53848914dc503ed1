package unnamed;

import com.pelsavia.base.http.HttpData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectUtils {
    /** The fields of the class and its superclasses, the topmost superclass's first. */
    public static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(0, Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    public static boolean isIgnoredField(Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic();
    }

    /**
     * The type a callback receives: the type argument of the nearest generic superclass of its
     * class. Where that is not a concrete type (a null callback, a type variable), the reply is
     * still an HttpData.
     */
    public static Type getGenericType(Object callback) {
        for (Class<?> c = callback == null ? Object.class : callback.getClass(); c != Object.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
                return argument instanceof Class || argument instanceof ParameterizedType ? argument : HttpData.class;
            }
        }
        return HttpData.class;
    }
}
