/*
 * Wraps a policy result as a user-group membership answer. When the wrapped result is null or not
 * a UserGroupResult, UserGroupResults.NONE stands in.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.impl.user.UserGroupResults;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.util.Optional2;

public interface MembershipResult {

  UserGroupResult getUserGroupResult ();

  /**
   * A null membershipResult gives false instead of throwing.
   */
  static boolean isMember (MembershipResult membershipResult) {
    return Optional2.ofNullSafe(membershipResult).map(r -> r.getUserGroupResult().isMember()).orElse(false);
  }

  class Impl implements MembershipResult {

    private final UserGroupResult userGroupResult;

    /**
     * Takes any PolicyResult, but only a UserGroupResult is kept as is.
     */
    public Impl (PolicyResult userGroupResult) {
      this.userGroupResult = Optional2.ofNullSafeCast(userGroupResult, UserGroupResult.class).orElse(UserGroupResults.NONE);
    }

    @Override
    public UserGroupResult getUserGroupResult () {
      return userGroupResult;
    }
  }

  MembershipResult NONE = new Impl(UserGroupResults.NONE);
}
