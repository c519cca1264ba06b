/*
 * Lists the members of each requested user group. Validation rejects a null or empty group
 * collection. Processing asks the user-group service for each group's users, keeps only each
 * user's id and user name, and returns one result per group in the input's iteration order. For
 * example, groups A with users u1 and u2 and B with none give [A: u1, u2] and [B: empty]. The
 * nested classes are small read-only holders for that response shape.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserGroupMembersEvaluate;
import io.garnozo.platform.core.user.UserGroupService;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

@HandlerBinding(service = "default", value = UserGroupMembersEvaluate.In.class)
public class UserGroupMembersEvaluateHandler
        implements SimpleHandler<UserGroupMembersEvaluate.In, UserGroupMembersEvaluate.Out> {

    @Override
    public void doValidate(RequestContext rc, UserGroupMembersEvaluate.In in,
                           Output.Buildable<UserGroupMembersEvaluate.Out> response) {

        // The field named userGroups covers both the null case and the empty case with one code.
        if (Utils.isNullOrEmpty(in.getUserGroups())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "userGroups");
        }
    }

    /**
     * Copies the id and user name when it is built, so later changes to the User object do not
     * show in the response.
     */
    private static class MinifiedUserImpl implements UserGroupMembersEvaluate.MinifiedUser {

        private final String id;
        private final String userName;

        MinifiedUserImpl(RequestContext rc, User user) {

            this.id = user.getId();
            this.userName = user.getUserName();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getUserName() {
            return userName;
        }
    }

    private static class ResultImpl implements UserGroupMembersEvaluate.Result {

        private final String userGroupId;
        /**
         * Keeps the list it is given as is, which is the same list filled in doProcess.
         */
        private final Collection<MinifiedUserImpl> users;

        ResultImpl(String userGroupId, Collection<MinifiedUserImpl> users) {

            this.userGroupId = userGroupId;
            this.users = users;
        }

        @Override
        public String getUserGroupId() {
            return userGroupId;
        }

        @Override
        public Collection<MinifiedUserImpl> getUsers() {
            return users;
        }
    }

    private static class Resp implements UserGroupMembersEvaluate.Out {

        private final Collection<UserGroupMembersEvaluate.Result> results;

        Resp(Collection<UserGroupMembersEvaluate.Result> results) {

            this.results = results;
        }

        @Override
        public Collection<UserGroupMembersEvaluate.Result> getResults() {
            return results;
        }
    }

    @Override
    public void doProcess(RequestContext rc, UserGroupMembersEvaluate.In in,
                          Output.Buildable<UserGroupMembersEvaluate.Out> out) {

        Collection<UserGroup> userGroups = in.getUserGroups();

        List<UserGroupMembersEvaluate.Result> results = new ArrayList<>();

        // Each group gets a fresh user list, so users never leak from one group's result into
        // another's.
        userGroups.forEach(ug -> {
            List<MinifiedUserImpl> users = new ArrayList<>();
            // A null service makes the chain fall back to an empty list, so that group's result
            // carries no users instead of the call failing.
            Optional2.ofNullSafe(UserGroupService.get(rc))
                    .map(s -> s.getUsers(rc, ug))
                    .orElseGet(Collections::emptyList)
                    .forEach((Consumer<User>) u -> users.add(new MinifiedUserImpl(rc, u)));

            // The result is keyed by the group's own id, which lets callers match results back to
            // the groups they sent.
            UserGroupMembersEvaluate.Result result = new ResultImpl(ug.getId(), users);
            results.add(result);
        });

        // No path in this method adds a failure code, so success is added even when every group
        // came back with no users.
        out.addSuccessResponseCode(rc, in);
        out.body.set(new Resp(results));
    }
}
