/*
 * Catalogue of the policy fields that user-group statements can test: USER and USER_NAME. Each can
 * be queried on UserGroupPolicyParam, supports only the EQUAL operator, and gets its value from
 * the matching JavaValueFunctions entry. Each is added to ALL as it is created.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.policy.JavaValueFunctions;
import io.garnozo.platform.core.impl.policy.PolicyFieldImpl;
import io.garnozo.platform.core.impl.policy.PolicyOps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.UserGroupPolicyParam;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;

public interface UserGroups {

    /**
     * The body is empty, but calling it makes Java initialize the interface, which registers both
     * fields.
     */
    public static void init() {
    }

    public static final ResourceType RT = ResourceTypes.POLICY_FIELD;

    /**
     * Declared before the fields, because their initializers add to it and static fields
     * initialize in textual order.
     */
    public static final ListCollector<PolicyField> ALL = new ListCollector<>();

    /**
     * Instance id "8". Statements may refer to a field by this id or by its name, since lookup
     * accepts either, so changing either breaks statements already stored.
     */
    public static final PolicyField<UserGroupPolicyParam> USER = ALL.add(
            PolicyFieldImpl.<UserGroupPolicyParam>builder(RT, "8")
                    .setName("USER")
                    .setQueryableClass(UserGroupPolicyParam.class)
                    .setSupportedOps(List.of(
                            PolicyOps.EQUAL
                    ))
                    .setValueFunction(JavaValueFunctions.USER.getValueFunction())
                    .build());

    /**
     * Instance id "9"; the same rule about stored ids and names applies.
     */
    public static final PolicyField<UserGroupPolicyParam> USER_NAME = ALL.add(
            PolicyFieldImpl.<UserGroupPolicyParam>builder(RT, "9")
                    .setName("USER_NAME")
                    .setQueryableClass(UserGroupPolicyParam.class)
                    .setSupportedOps(List.of(
                            PolicyOps.EQUAL
                    ))
                    .setValueFunction(JavaValueFunctions.USER_NAME.getValueFunction())
                    .build());
}
