/*
 * Copies values into a Buildable's Param fields by reflection, either from an object's getters or
 * from another Buildable's Param fields of the same name. Every copy goes through
 * Param.parseAndSet, so the target's cast, parser and post-consumer apply, and a target that is
 * already built ignores it. Fields that can't be read are skipped instead of stopping the copy.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Utils;

import java.lang.reflect.Field;
import java.util.stream.Stream;

public interface BuildableUtils {

    Logger LOGGER = Logger.getLogger(BuildableUtils.class);

    static void gettersToParams(Object obj, Buildable buildable) {
        gettersToParams(SimpleRequestContext.NC, obj, buildable);
    }

    static void gettersToParams(RequestContext rc, Object obj, Buildable buildable) {
        Class buildableClass = buildable.getClass();
        // getFields returns only public fields, inherited ones included, so non-public Param
        // fields are never filled by this method.
        Field[] fields = buildableClass.getFields();
        for (Field field : fields) {
            try {
                Class fieldClass = field.getType();
                if (Param.class.isAssignableFrom(fieldClass)) {
                    Param param = (Param) field.get(buildable);
                    Object value = ReflectUtils.invokeGetter(obj, field.getName());
                    // A null getter result leaves the param's current value as it is instead of
                    // clearing it.
                    if (value != null) {
                        param.parseAndSet(rc, value);
                    }
                }
            } catch (IllegalAccessException e) {
                // The unreadable field is logged at debug level and the loop goes on with the
                // remaining fields.
                LOGGER.debug(e);
            }
        }
    }

    /**
     * Matching is by field name only: each target Param field is paired with the source Param
     * field of the same name, whatever their configs or types.
     */
    static void paramsToParams(RequestContext rc, Buildable src, Buildable target) {
        // get fields of target
        Stream<Field> targetFields = ReflectUtils.getAllFields(target, Param.class);
        // check if param has same name as any target param (if so, sync)
        targetFields.forEach(field -> {
            Param<?> targetParam = getParam(target, field);
            if (targetParam != null) {
                Param<?> srcParam = getParam(src, field.getName());
                if (srcParam != null) {
                    // get() falls back to the source config's null value, so an unset source can
                    // still write a non-null value, such as false from a BooleanParam.
                    targetParam.parseAndSet(rc, srcParam.get());
                }
            }
        });
    }

    private static Param<?> getParam(Buildable buildable, String name) {
        Stream<Field> fields = ReflectUtils.getAllFields(buildable, Param.class);
        Field field = fields
                .filter(f -> f.getName().equals(name))
                .findAny()
                .orElse(null);

        return getParam(buildable, field);
    }

    /**
     * Yields null when field is null because no field of that name exists, when it can't be read,
     * or when it belongs to another class.
     */
    private static Param<?> getParam(Buildable buildable, Field field) {
        try {
            return Utils.castOrNull(field.get(buildable));
        } catch (NullPointerException | IllegalAccessException | IllegalArgumentException ignored) {
            return null;
        }
    }
}
