/*
 * Drives the policy, policy field and user group handlers of the running program directly with
 * InputHandler.handle. It checks the effects through the managers and services and over HTTP. The
 * static block starts the program before RC is made, so RC and every handler call see the
 * program's settings and memory persistence. Each test fills its In objects field by field,
 * handles them, and asserts on the result or on the response code details. Several tests repeat a
 * create to check the message for a duplicate.
 */
package io.garnozo.platform.common;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authorization.AccessResult;
import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyAttach;
import io.garnozo.platform.core.authorization.AuthorizationPolicyCreate;
import io.garnozo.platform.core.authorization.AuthorizationPolicyManager;
import io.garnozo.platform.core.authorization.AuthorizationPolicyUpdate;
import io.garnozo.platform.core.authorization.AuthorizationService;
import io.garnozo.platform.core.impl.action.Actions;
import io.garnozo.platform.core.impl.authentication.AuthenticationDataBasic;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicyPersistable;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.policy.PolicyOps;
import io.garnozo.platform.core.impl.user.UserGroupPolicyParamImpl;
import io.garnozo.platform.core.impl.user.Users;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyFieldCreate;
import io.garnozo.platform.core.policy.PolicyFieldManager;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.user.UserGroupCreate;
import io.garnozo.platform.core.user.UserGroupMembersEvaluate;
import io.garnozo.platform.core.user.UserGroupMembershipEvaluate;
import org.junit.jupiter.api.Test;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Through the handlers of the started program (memory persistence): an authorization policy is
 * created, read back, updated and attached to HOME, where it refuses the app client its statement
 * names; through the service, an ALLOW attached to an action lets that client do the action; a
 * policy field is created and found by name; a user group by user name evaluates its
 * members.
 */
class PolicyHandlersTest {

    static {
        // Started before the request context below reads the program's settings.
        StartedProgram.start();
    }

    /**
     * Shared by the tests. The second test also makes a context of its own for the service calls.
     */
    private static final RequestContext RC = SimpleRequestContext.nc();

    /**
     * GET /shared_web/ signed in with the registry's client credentials (not a system admin).
     */
    private static int homeAsRegistryClient() throws Exception {
        // Basic credentials are built as in AdminRoutesTest.request, but from the registry's
        // client.
        String credentials = Apps.Enum.registry.getClientId() + ":" + Apps.Enum.registry.getClientSecret();
        return HttpClient.newHttpClient().send(AdminRoutesTest.request("", false).header("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    private static String registryClientStatement(String extra) {
        // Statement JSON that matches authenticatedUserName against the registry client id. extra
        // is spliced in before leftField, e.g. "" gives {"leftField":…}, and the update passes a
        // "statement" id there.
        return "{" + extra + "\"leftField\":\"authenticatedUserName\",\"op\":\"eqOrContains\",\"rightValues\":[\""
                + Apps.Enum.registry.getClientId() + "\"]}";
    }

    @Test
    void policyIsReadBackUpdatedAndAttachedDeniesTheNamedClient() throws Exception {
        // Baseline: the registry client reaches home before any policy is attached, so the later
        // 403 comes from the attach.
        assertEquals(200, homeAsRegistryClient());
        AuthorizationPolicyCreate.In.Buildable create = new AuthorizationPolicyCreate.In.Buildable();
        create.name.set("ops-deny");
        create.enabled.set(true);
        create.policyResult.parseAndSet(RC, "DENY");
        create.statement.parseAndSet(RC, registryClientStatement(""));
        AuthorizationPolicy created = InputHandler.handle(RC, create).getBody();
        AuthorizationPolicyManager policies = AuthorizationPolicyManager.get(RC);
        // The policy is read back both by id and by a name filter, and each must give the created
        // id.
        assertEquals(created.getId(), policies.getResource(RC, created.getId()).getId());
        assertEquals(created.getId(), policies.findOne(RC, FilterOps.EQUAL.queryFilter(AuthorizationPolicy.FIELDS.name(), "ops-deny")).getId());
        // The same create input is handled a second time, unchanged, and must fail with this
        // message.
        assertTrue(Output.getResponseCodeDetailsLog(InputHandler.handle(RC, create)).contains("AuthorizationPolicy already exists"));

        AuthorizationPolicyUpdate.In.Buildable update = new AuthorizationPolicyUpdate.In.Buildable();
        update.policy.parseAndSet(RC, created.getId());
        update.name.set("ops-deny");
        update.enabled.set(true);
        update.policyResult.parseAndSet(RC, "DENY");
        update.description.set("Denies the registry client");
        // The created policy's statement id is passed inside the statement JSON.
        update.statement.parseAndSet(RC, registryClientStatement("\"statement\":\"" + created.getPolicyStatementId() + "\","));
        Output<AuthorizationPolicy> updated = InputHandler.handle(RC, update);
        // The body is cast to the persistable to read its version, which must be 2 after one
        // update.
        assertEquals(2, ((AuthorizationPolicyPersistable) updated.getBody()).getVersion(), Output.getResponseCodeDetailsLog(updated));

        AuthorizationPolicyAttach.In.Buildable attach = new AuthorizationPolicyAttach.In.Buildable();
        attach.authorizationPolicy.parseAndSet(RC, created.getId());
        // policyables is a JSON array of ids, here holding only the home action.
        attach.policyables.parseAndSet(RC, "[\"" + Actions.HOME.getId() + "\"]");
        Output<AuthorizationPolicy> attached = InputHandler.handle(RC, attach);
        // The ids are compared as sets, so their order does not matter.
        assertEquals(Set.of(Actions.HOME.getId()), Set.copyOf(attached.getBody().getPolicyableIds()), Output.getResponseCodeDetailsLog(attached));
        // The DENY now applies to the registry client at home, while the system admin still gets
        // 200.
        assertEquals(403, homeAsRegistryClient());
        assertEquals(200, AdminRoutesTest.get("", true).statusCode());
    }

    @Test
    void serviceEvaluatesAnAppClientAgainstThePolicyAttachedToTheAction() {
        RequestContext rc = SimpleRequestContext.nc();
        // The registry client is authenticated in-process with the same Basic credentials, without
        // going through HTTP.
        Authentication client = AuthenticationService.get(rc).authenticate(rc,
                new AuthenticationDataBasic(Apps.Enum.registry.getClientId(), Apps.Enum.registry.getClientSecret()));
        AuthorizationPolicyCreate.In.Buildable create = new AuthorizationPolicyCreate.In.Buildable();
        create.name.set("trace-allow");
        create.enabled.set(true);
        create.policyResult.parseAndSet(RC, "ALLOW");
        create.statement.parseAndSet(RC, registryClientStatement(""));
        AuthorizationPolicyAttach.In.Buildable attach = new AuthorizationPolicyAttach.In.Buildable();
        // The policy is created here, but attach is handled only after the first check, so that
        // check runs with no policy attached.
        attach.authorizationPolicy.parseAndSet(RC, InputHandler.handle(RC, create).getBody().getId());
        attach.policyables.parseAndSet(RC, "[\"" + Actions.USER_TRACE_CONFIG_SET.getId() + "\"]");
        AuthorizationService authorization = AuthorizationService.get(rc);
        // Before the attach, the client has no access to the action.
        assertFalse(AccessResult.isAccessAllowed(authorization.evaluateAccess(rc, client, Actions.USER_TRACE_CONFIG_SET, null)));
        InputHandler.handle(RC, attach);
        // After the attach, the ALLOW grants access both for the authentication and for its
        // authorized user.
        assertTrue(AccessResult.isAccessAllowed(authorization.evaluateAccess(rc, client, Actions.USER_TRACE_CONFIG_SET, null)));
        assertTrue(AccessResult.isAccessAllowed(authorization.evaluateAuthorizedUserAccess(rc, client.getAuthorizedUser(), Actions.USER_TRACE_CONFIG_SET, null)));
    }

    @Test
    void policyFieldIsFoundByNameWithItsOps() {
        PolicyFieldCreate.In.Buildable create = new PolicyFieldCreate.In.Buildable();
        create.name.set("memberName");
        // The ops are given as a JSON array of names and come back as the PolicyOps constants.
        create.supportedOps.parseAndSet(RC, "[\"equalOrNull\",\"notNull\"]");
        create.valueFunction.set("USER_NAME");
        InputHandler.handle(RC, create);
        PolicyField field = PolicyFieldManager.get(RC).getFieldByNameOrId(RC, "memberName");
        assertEquals(Set.of(PolicyOps.EQUAL_OR_NULL, PolicyOps.NOT_NULL), Set.copyOf(field.getSupportedOps(RC)));
        // Evaluated for Users.RYNS_ROOT, the field's value is that user's name.
        assertEquals("ryns_root", field.getQueryableValue(RC, new UserGroupPolicyParamImpl(Users.RYNS_ROOT)));
        // A second create with the same name fails with this message.
        assertTrue(Output.getResponseCodeDetailsLog(InputHandler.handle(RC, create)).contains("policyField already exists with same name"));
    }

    @Test
    void userGroupByUserNameEvaluatesMembershipAndMembers() {
        UserGroupCreate.In.Buildable create = new UserGroupCreate.In.Buildable();
        create.name.set("admins");
        create.enabled.set(true);
        create.userGroupResult.parseAndSet(RC, "MEMBER");
        // The statement lists ryns_root and alice by USER_NAME; bob is not in it.
        create.statement.parseAndSet(RC, "{\"leftField\":\"USER_NAME\",\"op\":\"eqOrContains\",\"rightValues\":[\"ryns_root\",\"alice\"]}");
        InputHandler.handle(RC, create);

        UserGroupMembershipEvaluate.In.Buildable member = new UserGroupMembershipEvaluate.In.Buildable();
        member.userGroup.parseAndSet(RC, "admins");
        member.user.parseAndSet(RC, "ryns_root");
        // Membership is evaluated per user: ryns_root is in the group and bob is not.
        assertTrue(InputHandler.handle(RC, member).getBody().isMember());
        UserGroupMembershipEvaluate.In.Buildable other = new UserGroupMembershipEvaluate.In.Buildable();
        other.userGroup.parseAndSet(RC, "admins");
        other.user.parseAndSet(RC, "bob");
        assertFalse(InputHandler.handle(RC, other).getBody().isMember());

        UserGroupMembersEvaluate.In.Buildable members = new UserGroupMembersEvaluate.In.Buildable();
        members.userGroups.parseAndSet(RC, "admins");
        // Only one group was asked for, so just the first result is read.
        UserGroupMembersEvaluate.Result result = InputHandler.handle(RC, members).getBody().getResults().iterator().next();
        // The comparison is list equality, so the order ryns_root then alice is required, the same
        // order as in the statement.
        assertEquals(List.of("ryns_root", "alice"), result.getUsers().stream()
                .map(UserGroupMembersEvaluate.MinifiedUser::getUserName).collect(Collectors.toList()));
    }
}
