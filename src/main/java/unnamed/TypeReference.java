package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** The type a synchronous request returns, captured by an anonymous subclass: {@code new TypeReference<HttpData<X>>(){}}. */
public abstract class TypeReference<T> {
    protected TypeReference() {
    }

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
