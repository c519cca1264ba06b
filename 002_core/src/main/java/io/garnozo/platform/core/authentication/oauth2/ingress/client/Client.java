/*
 * Describes an OAuth2 client registered with this platform: its client id, its allowed redirect
 * URIs and scopes, and a clientId query field. PC_CLIENT turns a request parameter, hinted to bind
 * from the URL path, into a Client by asking the request's ClientManager for the resource with
 * that id.
 */
package io.garnozo.platform.core.authentication.oauth2.ingress.client;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;

public interface Client extends ResourceWithName {

    /**
     * Strings.valueOrEmpty guards a null raw value before the id lookup, and Optional2.ofNullSafe
     * guards a context with no bound ClientManager.
     */
    public static final ParamConfig<Client> PC_CLIENT = new ParamConfig.Builder<Client>()
        .setBindHint("_urlPath")
        .setTypeClass(Client.class)
        .setParser((c, o) -> Optional2.ofNullSafe(ClientManager.get(c))
            .map(m -> m.getResource(c, Strings.valueOrEmpty(o)))
            .get()
        )
        .build();

    interface Fields<Q extends Client> extends ResourceWithName.Fields<Q> {
        class I implements Client.Fields<Client> {
            private I() {
            }

            /**
             * Allows only equality and IN filters; the value function returns null for a null
             * client.
             */
            private final QueryField<Client> CLIENT_ID = new QueryFieldBuilder<Client>()
                .setName("clientId")
                .setQueryableClass(Client.class)
                .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                .setValueFunction((c, q) -> q != null ? q.getClientId() : null)
                .build();
        }

        /**
         * Passes the private CLIENT_ID definition through field, re-typed for the subtype Q.
         */
        default QueryField<Q> clientId() {
            return field(Client.FIELDS.CLIENT_ID);
        }

    }
    Client.Fields.I FIELDS = new Client.Fields.I();

    String getClientId();

    Collection<String> getRedirectUris();

    Collection<String> getScopes();


}
