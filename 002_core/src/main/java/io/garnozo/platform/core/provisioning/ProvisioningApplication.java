/*
 * Application as seen by provisioning, with a name, reference id and base URL. It also defines how
 * a text filter is parsed into a query filter. The parser splits the text into field, operation
 * and value, and looks each part up against the field set in FIELDS.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ReferenceId;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Objects;

public interface ProvisioningApplication extends ResourceWithName, ReferenceId {

    Fields.I FIELDS = new Fields.I();

    interface Fields<Q extends ProvisioningApplication>
        extends ReferenceId.Fields<Q>, ResourceWithName.Fields<Q>
    {
            class I implements Fields<ProvisioningApplication>
        {
            private I() { }
        }
    }

   /**
    * Param config whose parser is buildQueryFilter, so filter params of this type accept "field op
    * value" text.
    */
   static final ParamConfig<QueryFilter<ProvisioningApplication>> QUERY_FILTER_PARAM_CONFIG = new ParamConfig.Builder<QueryFilter<ProvisioningApplication>>()
            .setParser(ProvisioningApplication::buildQueryFilter)
            .build();

    String getBaseUrl();

    /**
     * Splits on single spaces and needs exactly three parts. For example, "a b c" gives field name
     * a, op name b and value c. "a  b c" has a double space, which yields an empty token, so it
     * gives four parts and returns null.
     */
    public static QueryFilter buildQueryFilter(RequestContext rc, Object filter){
        String[] filterParts = Strings.valueOrEmpty(filter).split(" ");
        if(filterParts.length == 3){
            // Field lookup is by the exact first token; the op is then matched against the field's
            // supported ops by name.
            QueryField<ProvisioningApplication> queryField = FIELDS.getFieldByName(filterParts[0]);
            // The value passed to the filter is the raw third token as a string, with no type
            // conversion.
            return (QueryFilter) Optional2.ofNullSafe(queryField)
                    .map(f -> (FilterOp) f.getSupportedOps(rc).stream().filter((o) -> Objects.equals(filterParts[1], o.getName())).findAny().orElse(null))
                    .map(queryField, filterParts[2], (o, f, v) -> SimpleQueryFilter.queryFilter(f, o,v))
                    .get();
        }
        return null;
    }
}
