/*
 * Read access to external values addressed by an optional dotted group and a key, plus a null-safe
 * helper that returns a value as a string.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.query.Queryable;
import io.garnozo.platform.core.util.Strings;

public interface ResourceExternal extends Queryable
{

    public default Object getValue(String key)
    {
        // A key alone is read with a null group, meaning the top level.
        return getValue(null, key);
    }

    public Object getValue(String group, String key);


    public static String stringOrNull(ResourceExternal resourceExternal, String key)
    {
        return resourceExternal != null ? Strings.valueOrNull(resourceExternal.getValue(key)) : null;
    }

}
