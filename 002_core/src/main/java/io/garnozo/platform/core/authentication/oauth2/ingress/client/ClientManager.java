/*
 * Declares the manager for registered OAuth2 clients, which is found per request through BINDING.
 * It offers lookups by name or by client id, and gives the secret through its own accessor rather
 * than on the Client resource.
 */
package io.garnozo.platform.core.authentication.oauth2.ingress.client;

import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ClientManager extends ResourceManager<Client> {

    BindingType<ClientManager> BINDING = BindingType.of(ClientManager.class);

    static ClientManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    String getClientSecret(RequestContext rc, Client client);

    default Client getByName(RequestContext rc, String name) {
        // Returns what findOne yields for an equality filter on name, so keeping names unique is
        // left to the stored data.
        return findOne(rc, SimpleQueryFilter.equal(Client.FIELDS.name(), name));
    }

    default Client getByClientId(RequestContext rc, String clientId) {
        return findOne(rc, SimpleQueryFilter.equal(Client.FIELDS.clientId(), clientId));
    }

    /**
     * Points field lookups at Client.FIELDS, which makes the clientId field available to queries
     * such as getByClientId.
     */
    @Override
    default Client.Fields<Client> getFields() {
        return Client.FIELDS;
    }

}
