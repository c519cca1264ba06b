/*
 * Carries the user being evaluated as the parameter of a user-group policy check. The reference is
 * fixed when the object is built.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.UserGroupPolicyParam;

public class UserGroupPolicyParamImpl implements UserGroupPolicyParam {

    private final User user;

    public UserGroupPolicyParamImpl(User user) {
        this.user = user;
    }

    @Override
    public User getUser() {
        return user;
    }
}
