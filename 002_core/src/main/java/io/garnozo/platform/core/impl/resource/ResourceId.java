/*
 * Defines resource ids of the form "typeId$instanceId", parsed by of(String) and composed by
 * of(type, iId) and getResourceId. Impl holds the two halves and the encoded id. On parsing, the
 * encoded id goes through the transformer's rightToLeft before splitting, while the given string
 * is kept as the id. On composing, the joined halves go through leftToRight to make the id.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Transformer;
import io.garnozo.platform.core.util.Transformers;
import io.garnozo.platform.core.util.Tuple2;
import io.garnozo.platform.core.util.Utils;

public interface ResourceId {
    String SEPARATOR = "$";

    String getResourceTypeId();

    default String getResourceType() {
        // Gives the id of the RESOURCE_TYPE resource that describes this id's type, with this id's
        // type half used as that resource's instance id.
        return ResourceTypes.RESOURCE_TYPE.getResourceId(getResourceTypeId());
    }

    String getInstanceId();

    String getId();

    static ResourceId of(String id) {
        // Null or empty input gives null instead of an Impl, so callers must handle a missing id.
        return Strings.isNullOrEmpty(id) ? null : new Impl(id);
    }

    static String getResourceId(ResourceType type, String iId) {
        // The type's own id is parsed and its instance half becomes the type half of the new id.
        // Example: a type whose id is "T$app.user", given iId "42", composes "app.user$42" before
        // transformation.
        ResourceId id = ResourceId.of(type.getId());
        return ResourceId.getResourceId(id.getInstanceId(), iId);
    }

    static String getResourceId(String type, String iId) {
        return new Impl(type, iId).getId();
    }

    static ResourceId of(String type, String iId) {
        return new Impl(type, iId);
    }

    class Impl implements ResourceId {
        private static final Logger LOGGER = Logger.getLogger(ResourceId.Impl.class);
        private static final Transformer<String, String> TRANSFORMER = Transformers.noop();
        private final String resourceTypeId;
        private final String instanceId;
        //IMPL NOTE: only encoded id is transformed
        private final String id;

        private Impl(String id) {
            // Parsing works on the transformed-back text, but the id field keeps the string
            // exactly as given.
            final Tuple2<String, String> ids = split(TRANSFORMER.rightToLeft(id));
            this.resourceTypeId = ids.a();
            this.instanceId = ids.b();
            this.id = id;
        }

        private static Tuple2<String, String> split(String id) {
            // The backslash escapes "$", which is a regex metacharacter. Anything other than
            // exactly two parts is logged as invalid; for example "a$b$c" gives three parts, and
            // "a$" gives one because split drops trailing empty strings.
            final String[] parts = id.split("\\" + SEPARATOR);
            if (parts.length == 2) {
                return new Tuple2<>(parts[0], parts[1]);
            } else {
                LOGGER.error("invalid resource id :%s", id);
                return Utils.castOrNull(Tuple2.NULL);
            }
        }

        private Impl(String resourceTypeId, String instanceId) {
            this.resourceTypeId = resourceTypeId;
            this.instanceId = instanceId;
            // The encoded id is computed once here, from the untransformed halves joined by the
            // separator.
            this.id = TRANSFORMER.leftToRight(resourceTypeId + SEPARATOR + instanceId);
        }

        @Override
        public String getResourceTypeId() {
            return resourceTypeId;
        }

        @Override
        public String getInstanceId() {
            return instanceId;
        }

        @Override
        public String getId() {
            return id;
        }
    }

}
