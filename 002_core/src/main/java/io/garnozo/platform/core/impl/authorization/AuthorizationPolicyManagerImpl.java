/*
 * Resolves which authorization policies apply to a policyable, and which statement each policy
 * uses. Policies are read from a lazily built, fixed list of repositories: optional extra ones,
 * then persisted policies, then the built-in set. For a user session, its own list of policy ids
 * is tried first, and attachment lookup is used only when that list yields nothing. Otherwise,
 * persisted policies attached to the policyable's id are combined with any policies it holds in
 * code. getPolicyStatement asks the superclass first and falls back to the statement manager,
 * looking up by the stored statement id.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyManager;
import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementManager;
import io.garnozo.platform.core.impl.policy.JavaPolicyable;
import io.garnozo.platform.core.impl.policy.PolicyManagerImpl;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The binding registers this class as the AuthorizationPolicyManager for the default service.
 */
@ResourceManagerBinding(
        service = "default",
        value = AuthorizationPolicyManager.class
)
public class AuthorizationPolicyManagerImpl extends PolicyManagerImpl<AuthorizationPolicy, AuthorizationPolicyStatement, AuthorizationPolicyParam> implements AuthorizationPolicyManager, MultiRepositoryResourceManager<AuthorizationPolicy> {
    /**
     * The list is assembled in the constructor's supplier and is unmodifiable, so no repository
     * can be added after it is built.
     */
    private final SupplyOnce<Collection<ResourceRepository<AuthorizationPolicy>>> repositories;

    /**
     * Passing null means only the persisted and built-in repositories are used.
     */
    public AuthorizationPolicyManagerImpl() {
        this(null);
    }

    /**
     * The supplier may be null. Its repositories come first, then the persisted policies, and the
     * value repository of AuthorizationPolicies.ALL is always appended last.
     */
    protected AuthorizationPolicyManagerImpl(Supplier<Collection<ResourceRepository<AuthorizationPolicy>>> supplier) {
        // Each accept step appends to the same list in turn, which fixes the repository order
        // before the list is wrapped as unmodifiable.
        repositories = SupplyOnce.withSupplier(() ->
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<AuthorizationPolicy>>())
                        .accept(l -> {
                            // A null supplier adds nothing; the boolean from addAll is discarded.
                            Optional2.ofNullSafe(supplier)
                                    .map(s -> l.addAll(s.get()));
                        })
                        .accept(l -> l.add((ResourceRepository) PersistenceRepository.of(AuthorizationPolicyPersistable.class)))
                        .accept(l -> l.add(
                                ValueRepository.of(AuthorizationPolicies.ALL.makeImmutableAndGet())
                        ))
                        .map(Collections::unmodifiableList)
                        .get()
        );
    }

    @Override
    public Collection<ResourceRepository<AuthorizationPolicy>> getRepositories() {
        // Every call returns the list built on the first call rather than building a new one.
        return repositories.get();
    }

    @Override
    public List<AuthorizationPolicy> getPolicies(RequestContext rc, Policyable policyable, Boolean enabled) {
        // Explicit policy ids on a session take priority over attachments, but only when they
        // produce at least one policy after the enabled filter.
        if (policyable instanceof UserSession) {
            // For example, with session ids [a, b], where b is disabled and enabled is TRUE, only
            // [a] is returned; if both were disabled, the result is empty and the code falls
            // through to the attachment lookup below.
            List<AuthorizationPolicy> sessionPolicies = Optional2.ofNullSafeCast(policyable, UserSession.class)
                    .map(UserSession::getAuthorizationPolicyIds)
                    .map(ids -> AuthorizationPolicyManager.get(rc).findAll(
                            rc, SimpleQueryFilter.queryFilter(AuthorizationPolicy.FIELDS.id(),
                                    FilterOps.IN, ids)
                            )
                                    .filter(pol -> enabled == null || enabled.equals(pol.isEnabled()))
                                    .collect(Collectors.toList())
                    )
                    .get();
            if (!Utils.isNullOrEmpty(sessionPolicies)) {
                return sessionPolicies;
            }

        }
        // CONTAINS matches the policies whose stored policyableIds hold this id. A policyable
        // without an id would also match the policies attached to nothing (null equals null).
        String policyableId = Resource.idOrNull(policyable);

        // Uses this manager's own findAll across its repositories, matching on the policyableIds
        // field.
        Stream<AuthorizationPolicy> persistedPolicies = findAll(
                rc, SimpleQueryFilter.queryFilter(AuthorizationPolicy.FIELDS.policyableIds(),
                        FilterOps.CONTAINS, policyableId));
        // Only a JavaPolicyable contributes policies held in code; entries that are not
        // AuthorizationPolicy are dropped, and any other policyable contributes an empty stream.
        Stream<AuthorizationPolicy> javaPolicies = Optional2.ofNullSafeCast(policyable, JavaPolicyable.class)
                .map(ap -> ap.getPolicies().stream()
                        .filter(pol -> pol instanceof AuthorizationPolicy)
                        .map(pol -> Utils.castOrNull(pol, AuthorizationPolicy.class)))
                .orElseGet(Stream::empty);
        // Persisted policies come first. A null enabled keeps everything, TRUE keeps only enabled
        // policies and FALSE keeps only disabled ones.
        return Stream.concat(persistedPolicies, javaPolicies)
                .filter(pol -> enabled == null || enabled.equals(pol.isEnabled()))
                .collect(Collectors.toList());
    }

    @Override
    public AuthorizationPolicyStatement getPolicyStatement(RequestContext rc, AuthorizationPolicy policy) {
        // The superclass result wins whenever it is non-null; the lookup below runs only when it
        // returns null.
        AuthorizationPolicyStatement statement = super.getPolicyStatement(rc, policy);
        if (statement != null) {
            return statement;
        }
        // Resolves the statement through the registered AuthorizationPolicyStatementManager by the
        // id stored on the policy.
        return AuthorizationPolicyStatementManager.get(rc)
                .getResource(rc, policy.getPolicyStatementId());
    }
}
