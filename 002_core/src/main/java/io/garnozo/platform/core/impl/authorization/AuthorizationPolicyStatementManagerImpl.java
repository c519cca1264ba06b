/*
 * Supplies authorization policy statements from a fixed list of repositories and turns a statement
 * plus a param into a QueryFilter. The conversion depends on the concrete type. A code-defined
 * statement uses its field and op objects directly, and its right field is evaluated against the
 * param. A persisted statement stores ids or names, which are resolved through the registered
 * field and op managers. Any other statement type yields null, and only code-defined statements
 * expose a left field object.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementManager;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyFieldManager;
import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.policy.PolicyOpManager;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(
        service = "default",
        value = AuthorizationPolicyStatementManager.class
)
public class AuthorizationPolicyStatementManagerImpl implements AuthorizationPolicyStatementManager, MultiRepositoryResourceManager<AuthorizationPolicyStatement> {
    /**
     * Built on first getRepositories call and reused. Like the policy manager, the built-in
     * statements come last.
     */
    private final SupplyOnce<Collection<ResourceRepository<AuthorizationPolicyStatement>>> repositories;

    /**
     * With null, only the persisted and built-in repositories are used.
     */
    public AuthorizationPolicyStatementManagerImpl() {
        this(null);
    }

    /**
     * The supplier may be null. Its repositories come first, then the persisted statements and
     * the value repository of AuthorizationPolicyStatements.ALL.
     */
    protected AuthorizationPolicyStatementManagerImpl(Supplier<Collection<ResourceRepository<AuthorizationPolicyStatement>>> supplier) {
        // Each accept appends in turn, and the result is wrapped as unmodifiable.
        repositories = SupplyOnce.withSupplier(() ->
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<AuthorizationPolicyStatement>>())
                        .accept(l -> {
                            Optional2.ofNullSafe(supplier)
                                    .map(s -> l.addAll(s.get()));
                        })
                        .accept(l -> l.add((ResourceRepository) PersistenceRepository.of(AuthorizationPolicyStatementPersistable.class)))
                        .accept(l -> l.add(ValueRepository.of(AuthorizationPolicyStatements.ALL.makeImmutableAndGet())))
                        .map(Collections::unmodifiableList)
                        .get()
        );
    }

    @Override
    public Collection<ResourceRepository<AuthorizationPolicyStatement>> getRepositories() {
        return repositories.get();
    }

    @Override
    public QueryFilter<AuthorizationPolicyParam> getFilterValue(RequestContext rc, AuthorizationPolicyStatement policyStatement, AuthorizationPolicyParam policyParam) {
        // The concrete class decides the path; a statement of any other type gets no filter.
        if (policyStatement instanceof AuthorizationPolicyStatementImpl) {
            return getJavaFilterValue(rc, policyStatement, policyParam);
        } else if (policyStatement instanceof AuthorizationPolicyStatementPersistable) {
            return getPersistableFilterValue(rc, policyStatement, policyParam);
        }
        return null;
    }

    private QueryFilter<AuthorizationPolicyParam> getJavaFilterValue(RequestContext rc, AuthorizationPolicyStatement policyStatement, AuthorizationPolicyParam policyParam) {
        AuthorizationPolicyStatementImpl policyStatementJava = Utils.castOrNull(policyStatement, AuthorizationPolicyStatementImpl.class);
        // The right field's queryable value for this param becomes the filter's comparison value,
        // so the statement "left op right" turns into the filter "left op value".
        Object rightValue = Optional2.ofNullSafe(policyStatementJava.getRightField())
                .map(f -> f.getQueryableValue(rc, policyParam))
                .get();
        // The left field and op objects pass straight into the filter without any lookup.
        return SimpleQueryFilter.queryFilter(policyStatementJava.getLeftField(), policyStatementJava.getOp(), rightValue);
    }

    private QueryFilter<AuthorizationPolicyParam> getPersistableFilterValue(RequestContext rc, AuthorizationPolicyStatement policyStatement, AuthorizationPolicyParam policyParam) {
        AuthorizationPolicyStatementPersistable policyStatementPersistable =
                Utils.castOrNull(policyStatement, AuthorizationPolicyStatementPersistable.class);
        // The stored value may be a field name or an id; when no id is stored, the field is null.
        PolicyField leftField = Optional2.ofNullSafe(policyStatementPersistable.getLeftFieldId())
                .map(f -> PolicyFieldManager.get(rc).getFieldByNameOrId(rc, f))
                .orNull();
        // Resolved the same way through the registered PolicyOpManager, and null when no op id is
        // stored.
        PolicyOp op = Optional2.ofNullSafe(policyStatementPersistable.getOpId())
                .map(i -> PolicyOpManager.get(rc).getOpByNameOrId(rc, i))
                .orNull();
        // The first non-null value wins: the value computed from the param, then the stored list
        // of fixed values, then a single fixed value. For example, if no computed value exists and
        // the stored values are [x, y], the filter compares against [x, y].
        Object rightValue = Utils.supplyFirstNonNull(
                () -> policyStatementPersistable.getRightFieldValue(rc, policyParam),
                policyStatementPersistable::getRightFieldValues,
                policyStatementPersistable::getRightFieldValue
        );
        return SimpleQueryFilter.queryFilter(leftField, op, rightValue);
    }

    @Override
    public QueryField<AuthorizationPolicyParam> getLeftField(RequestContext rc, AuthorizationPolicyStatement policyStatement) {
        // Only an AuthorizationPolicyStatementImpl carries a left field object; other statement
        // types give no field here.
        return Optional2.ofNullSafeCast(policyStatement, AuthorizationPolicyStatementImpl.class)
                .map(AuthorizationPolicyStatementImpl::getLeftField)
                .get();
    }

    @Override
    public QueryField<AuthorizationPolicyParam> getRightField(RequestContext rc, AuthorizationPolicyStatement policyStatement) {
        // No right field object is returned; getFilterValue resolves right values itself.
        return null;
    }

    @Override
    public FilterOp getOp(RequestContext rc, AuthorizationPolicyStatement policyStatement) {
        return null;
    }
}
