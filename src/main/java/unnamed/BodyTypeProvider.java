package unnamed;

import com.hjq.http.model.BodyType;

/** A request that names its body type; BodyType.JSON sends its params as a JSON body. */
public interface BodyTypeProvider {
    BodyType getBodyType();
}
