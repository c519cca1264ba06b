/*
 * Declares the built-in policy operators as interface constants, each with a fixed id and name
 * under the POLICY_OPS resource type. Each is registered in ALL as its builder is added. Interface
 * fields initialize in declaration order, so ALL exists before the first add. Any use of the
 * interface that triggers initialization, including a call to the empty init method, fills ALL
 * with all six operators.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Objects;

@LoadOnStartup
public interface PolicyOps {

    ResourceType RT = ResourceTypes.POLICY_OPS;

    ListCollector<PolicyOp> ALL = new ListCollector<>();

    /**
     * Tests only the left value. The right value is ignored.
     */
    PolicyOp NOT_NULL = ALL.add(PolicyOpImpl.builder(RT, "1")
            .setName("notNull")
            .setPredicate((rc, l, r) -> l != null));

    PolicyOp EQUAL = ALL.add(PolicyOpImpl.builder(RT, "2")
            .setName("equal")
            .setPredicate((rc, l, r) -> Objects.equals(l, r)));

    PolicyOp NOT_EQUAL = ALL.add(PolicyOpImpl.builder(RT, "3")
            .setName("notEqual")
            .setPredicate((rc, l, r) -> !Objects.equals(l, r)));

    /**
     * The right value is cast to Collection, so a non-null right value of any other type throws
     * ClassCastException before containsAny runs.
     */
    PolicyOp EQ_OR_CONTAINS = ALL.add(PolicyOpImpl.builder(RT, "4")
            .setName("eqOrContains")
            .setPredicate((rc, l, r) -> Utils.containsAny((Collection<?>) r, l)));

    /**
     * Carries the same Collection cast as EQ_OR_CONTAINS and negates its outcome.
     */
    PolicyOp NOT_EQ_NOR_CONTAINS = ALL.add(PolicyOpImpl.builder(RT, "5")
            .setName("notEqNorContains")
            .setPredicate((rc, l, r) -> !Utils.containsAny((Collection<?>) r, l)));
    /**
     * A null left value matches whatever the right is; otherwise this behaves like EQUAL. For
     * example, (null, 5) and (5, 5) match, while (4, 5) does not.
     */
    PolicyOp EQUAL_OR_NULL = ALL.add(PolicyOpImpl.builder(RT, "6")
            .setName("equalOrNull")
            .setPredicate((rc, l, r) -> Objects.isNull(l) || Objects.equals(l, r)));

    static void init() {

    }
}
