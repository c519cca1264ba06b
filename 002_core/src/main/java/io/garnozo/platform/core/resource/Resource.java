/*
 * Base contract for every identified resource: an id, a queryable id field, logging by id, and
 * static helpers that map resources to ids. Two param configs turn raw values into resources by
 * asking the request's ResourceService, one for a single id and one for a list of ids.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.query.Queryable;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public interface Resource extends Queryable, Loggable
{

    public static interface Fields<Q extends Resource> extends Queryable.Fields<Q>
    {

        default QueryField<Q> id()
        {
            return field(FIELDS.ID);
        }

        public static class I implements Fields<Resource>
        {

            private I()
            {}

            /**
             * The id field supports EQUAL and IN and reads getId, giving null for a null resource.
             */
            private final QueryField<Resource> ID =
                            new QueryFieldBuilder<Resource>().setName("id").setQueryableClass(Resource.class).setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                                            .setValueFunction((c, q) -> q != null ? q.getId() : null).build();

        }

    }

    public static final Fields.I FIELDS = new Resource.Fields.I();


    /**
     * Unlike idOrNull, this calls getId directly, so the resource must not be null.
     */
    public static <R extends Resource> String id(R resource)
    {
        return resource.getId();
    }

    public static <R extends Resource> String idOrNull(R resource)
    {
        return resource == null ? null : resource.getId();
    }

    /**
     * A null collection gives null; otherwise null resources and null ids are dropped and
     * duplicates collapse into a set, so ids of [a, null, a] give {a}.
     */
    public static <R extends Resource> Collection<String> idsExcludingNull(Collection<R> resources)
    {
        return resources == null ? null : resources.stream().map(Resource::idOrNull).filter(Objects::nonNull).collect(Collectors.toSet());
    }


    String getId();



    /**
     * The log form of a resource is its id alone.
     */
    @Override
    default String toLogString()
    {
        return getId();
    }


    /**
     * When no ResourceService is bound, the Optional2 chain is empty and no lookup runs; otherwise
     * the raw value's string form, or null, is the id passed to the service.
     */
    public static final ParamConfig<Resource> PARAM_CONFIG_BY_ID = new ParamConfig.Builder<Resource>().setTypeClass(Resource.class)
                    .setParser((c, o) -> Optional2.ofNullSafe(ResourceService.get(c)).map(s -> s.getResourceById(c, Strings.valueOrNull(o))).get()).build();

    /**
     * Each element from Utils.toList becomes one list entry, in that order, by looking up its
     * string form as an id through the ResourceService.
     */
    public static final ParamConfig<List<Resource>> PARAM_CONFIG_BY_IDS = new ParamConfig.Builder<List<Resource>>()
                    .setParser((c, o) -> Utils.toList(o).stream().map(id -> ResourceService.get(c).getResourceById(c, Strings.valueOrNull(id)))
                                    .collect(Collectors.toList()))
                    .build();

}
