/*
 * Holds a user name and password for basic authentication, exposes them by name through getValue,
 * and reports BASIC as its authentication type.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.authentication.AuthenticationType;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.function.Supplier;

public final class AuthenticationDataBasic implements AuthenticationData {
    private final SupplyOnce<String> userName;
    private final SupplyOnce<String> password;

    public AuthenticationDataBasic(Supplier<String> userName, Supplier<String> password) {
        this.userName = SupplyOnce.withSupplier(userName);
        this.password = SupplyOnce.withSupplier(password);
    }

    public AuthenticationDataBasic(String userName, String password) {
        // Here the plain string and null are passed to SupplyOnce, where the other constructor
        // passes a supplier.
        this.userName = SupplyOnce.withSupplier(userName, null);
        this.password = SupplyOnce.withSupplier(password, null);
    }

    @Override
    public <T> T getValue(RequestContext rc, String name, Param<T> param) {
        // Only "iam-user-name" and "iam-user-password" are answered, and any other name gives
        // null. The param argument is not consulted, and castOrNull casts the stored string to the
        // caller's T.
        if ("iam-user-name".equals(name))
            return Utils.castOrNull(userName.get());
        else if ("iam-user-password".equals(name))
            return Utils.castOrNull(password.get());
        else
            return null;
    }

    @Override
    public AuthenticationType getAuthenticationType() {
        return AuthenticationTypes.BASIC;
    }
}
