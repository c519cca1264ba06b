/*
 * Hash value that is never stored: its resource id itself encodes the hash type id and the hash
 * text, so the resource can be rebuilt from the id alone. The public constructor packs the pair
 * into a map, serializes the map to JSON and Base64-encodes it to form the instance part of the
 * id. The package-private constructor checks the id's resource type and runs the same chain
 * backwards. toLogString masks the hash value.
 */
package io.garnozo.platform.core.impl.crypto.hash;

import io.garnozo.platform.core.crypto.hash.Hash;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.resource.ResourceId;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.repository.InstantResource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Transformer;
import io.garnozo.platform.core.util.Transformers;
import io.garnozo.platform.core.util.Tuple2;

import java.util.Map;

public class HashInstantResource implements Hash, InstantResource {

    static final ResourceType RT = ResourceTypes.CRYPTO_HASH_INSTANT;

    private final String id;
    private final String hashTypeId;
    private final String hash;

    /**
     * Two-way transformer: leftToRight turns (type id, hash) into a map with keys "t" and "h",
     * then JSON text, then Base64, and rightToLeft reverses each step. Map.of throws on null
     * values, so both parts must be non-null when encoding.
     */
    private static final Transformer<Tuple2<String, String>, String> ID_TRANSFORMER =
            new Transformer.FunctionTransformer<Tuple2<String, String>, Map<String, String>>(t -> Map.of(
                    "t", t.getA(), "h", t.getB()), // leftToRight
                    m -> new Tuple2<String, String>(m.get("t"), m.get("h"))) // rightToLeft
                    .chain(Transformers.MAP_TO_JSON_STRING).chain(Transformers.STRING_TO_BASE64_UTF_8);

    public HashInstantResource(String hashTypeId, String hash) {
        this.id = RT.getResourceId(ID_TRANSFORMER.leftToRight(new Tuple2<>(hashTypeId, hash)));
        this.hashTypeId = hashTypeId;
        this.hash = hash;
    }

    /**
     * Ids that don't parse or that belong to another resource type are rejected with RynsException
     * before any decoding.
     */
    HashInstantResource(String id) {
        ResourceId resourceId = ResourceId.of(id);
        if (resourceId == null || !RT.getResourceTypeId().equals(resourceId.getResourceTypeId())) {
            throw new RynsException("Unsupported resource Type: %s", id);
        }
        this.id = id;
        Tuple2<String, String> tuple2 = ID_TRANSFORMER.rightToLeft(resourceId.getInstanceId());
        this.hashTypeId = tuple2.getA();
        this.hash = tuple2.getB();
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getHashTypeId() {
        return hashTypeId;
    }

    @Override
    public String getHash() {
        return this.hash;
    }

    @Override
    public String toLogString() {
        // Replaces the hash with "***" so logs show only the type; for example, type id "4" logs
        // the resource id built from "4.***".
        return HashInstantResource.RT.getResourceId(hashTypeId + ".***");
    }
}
