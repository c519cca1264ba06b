/*
 * Fixed catalogue of the two membership results, NONE and MEMBER, each added to ALL as its
 * constant is created.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.UserGroupResult;
import io.garnozo.platform.core.util.ListCollector;

public interface UserGroupResults {

    /**
     * The body is empty, but calling a static method of an interface makes Java initialize it,
     * which creates the constants below.
     */
    public static void init() {
    }

    public static final ResourceType RT = ResourceTypes.USER_ROLE_TYPES;

    /**
     * Must stay declared before the constants, because static fields initialize in textual order
     * and they add to it.
     */
    public static final ListCollector<UserGroupResult> ALL = new ListCollector<>();

    /**
     * Instance id "1", not a member, priority 1.
     */
    public static final UserGroupResult NONE =
            ALL.add(UserGroupResultImpl.builder(RT, "1")
                    .setName("NONE")
                    .setMember(false)
                    .setPriority(1)
                    .build());

    /**
     * Instance id "2", a member, priority 2.
     */
    public static final UserGroupResult MEMBER =
            ALL.add(UserGroupResultImpl.builder(RT, "2")
                    .setName("MEMBER")
                    .setMember(true)
                    .setPriority(2)
                    .build(), true);


}
