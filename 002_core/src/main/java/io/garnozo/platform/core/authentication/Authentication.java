/*
 * Exposes the users and the session that one request's authentication resolved to.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.user.User;

public interface Authentication {

  User getAuthenticatedUser();

  User getAuthorizedUser();

  User getAuditedUser();

  UserSession getUserSession();
}
