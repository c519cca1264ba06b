/*
 * Stores an application as a versioned map persistable whose keys are the Columns constants. The
 * create constructor fills slug, name and authentication provider id from ApplicationCreate input
 * and marks the record external. update overwrites name, slug and base URL from ApplicationUpdate
 * input. The getters read and cast the stored values.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationCreate;
import io.garnozo.platform.core.application.ApplicationUpdate;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;

import java.util.Map;

/**
 * typeName is a fixed string, so moving or renaming the class does not change it.
 */
@PersistableBinding(name = ApplicationPersistable.BINDING, typeName = "io.garnozo.platform.core.impl.application.ApplicationPersistable")
public class ApplicationPersistable extends VersionedMapPersistable implements Application {

    public static final String BINDING = "application";

    /**
     * Every record created from ApplicationCreate input has external set to true. The provider is
     * stored through putResourceId, not putParam.
     */
    ApplicationPersistable(ApplicationCreate.In in) {
        putParam(Columns.slug, in.slug);
        putParam(Columns.name, in.name);
        put(Columns.external, true);
        putResourceId(Columns.authenticationProviderId, in.authenticationProvider);
    }

    public ApplicationPersistable() {
    }

    /**
     * Rebuilds an application from a stored id, version number and column data.
     */
    public ApplicationPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    /**
     * update leaves authenticationProviderId and code untouched. Nothing in this class writes
     * code, so getCode returns whatever the stored data holds.
     */
    void update(ApplicationUpdate.In in) {
        putParam(Columns.name, in.name);
        putParam(Columns.slug, in.slug);
        putParam(Columns.baseUrl, in.baseUrl);
    }

    @Override
    public String getAuthenticationProviderId() {
        return (String) get(Columns.authenticationProviderId);
    }

    /**
     * The getters and write methods in this class reach the stored data only through these
     * constants.
     */
    private enum Columns implements VersionedMapPersistable.Column {

        slug,
        name,
        external,
        code,
        baseUrl,
        authenticationProviderId
    }

    @Override
    public String getSlug() {
        return (String) get(Columns.slug);
    }

    @Override
    public String getName() {
        return (String) get(Columns.name);
    }

    @Override
    public String getCode() {
        return (String) get(Columns.code);
    }
}
