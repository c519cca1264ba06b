/*
 * Authenticates callers and keeps each resulting AuthenticationImpl in memory. authenticate caches
 * its result under one key in the cache reached through the request context, and tries three
 * sources in order: typed authentication data (basic, OIDC SSO, one-time login token), the
 * Authorization header (Bearer token or Basic credentials), and the auth token cookie. Credential
 * paths open a new user session through UserSessionCreate. Token paths decode a JWT carrying a
 * session id and key, then reuse the in-memory authentication or rebuild it from the stored
 * session. getAuthJwt issues those tokens, and the build and parse sides share getAuthTokenCrypto.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.authentication.AuthenticationProviderManager;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authentication.AuthenticationType;
import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authentication.UserSessionCreate;
import io.garnozo.platform.core.authentication.UserSessionManager;
import io.garnozo.platform.core.authentication.UserSessionUpdate;
import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.crypto.Cryptos;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.jwt.Jwt;
import io.garnozo.platform.core.jwt.JwtBuild;
import io.garnozo.platform.core.jwt.JwtParse;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.response.ResponseCode;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.UserManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.UrlBuilder;
import io.garnozo.platform.core.util.Utils;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@ServiceBinding(service = "default", value = AuthenticationService.class)
public class AuthenticationServiceImpl implements AuthenticationService {

    private static final Logger LOGGER = Logger.getLogger(AuthenticationServiceImpl.class);
    /**
     * Cache key shared by authenticate, which fills it, and getAuthentication, which only reads
     * it.
     */
    private static final CacheKey<AuthenticationImpl> AUTHENTICATION_CACHE_KEY =
            CacheKey.withName(AuthenticationImpl.class.getName());
    /**
     * Read once when the class loads and defaults to false; it only chooses which logout URL
     * getLogoutUrl builds.
     */
    public static boolean localLoginEnabled =  AppConfig.getBoolean(
            "io.garnozo.platform.authentication.local.login.enabled", false).get();

    /**
     * Stays null outside test environments, and isPasswordMatchesWithRootPwd then never matches.
     */
    private final String rootPassword;
    /**
     * This map is keyed by session id and lives across requests, read and written by request
     * threads and by AuthenticationSessionCleanHandler, which removes ended or listed sessions
     * from it.
     */
    private final Map<String, AuthenticationImpl> authentications;
    private final String appName;

    protected Map<String, AuthenticationImpl> getAuthentications() {
        return authentications;
    }

     public AuthenticationServiceImpl() {

        // A missing current environment counts as non-test, so the root password is not loaded.
        boolean isTestEnv = Optional2.ofNullSafe(EnvironmentManager.currentEnvironment(SimpleRequestContext.NC))
                .map(Environment::isTest).orElse(false);

        rootPassword = isTestEnv
                ? AppConfig.getString("io.garnozo.platform.authentication.root.password").get()
                : null; //Disable root password pass through for non-test environments

        authentications = new ConcurrentHashMap<>();

        appName = RynsConfiguration.get().getAppName();
    }

    @Override
    public AuthenticationImpl authenticate(RequestContext rc, AuthenticationData authenticationData) {
        // The first call computes the value with authenticateNow. Once the key holds a value,
        // later calls return it without reading authenticationData again.
        return CacheService.get(rc)
                .getOrAdd(rc, AUTHENTICATION_CACHE_KEY, () -> authenticateNow(rc, authenticationData));
    }

    /**
     * mapFirstNonNull runs the three strategies in the listed order and stops at the first
     * non-null result. A typed login therefore wins over an Authorization header, and a header
     * wins over the token cookie.
     */
    private AuthenticationImpl authenticateNow(RequestContext rc, AuthenticationData authenticationData) {
        // @formatter off
        return Optional2.ofNullSafe(authenticationData)
                .mapFirstNonNull(
                        d -> authenticateWithAuthData(rc, d),
                        d -> authenticateWithAuthorizationHeader(rc, d),
                        d -> authenticateWithAuthToken(rc, d)
                ).get();
        // @formatter on
    }

    /**
     * Bind hint passed to getValue for the auth token in authenticateWithAuthToken.
     */
    private static final StringParam HTTP_COOKIE_ONLY_HINT_PARAM = new StringParam(null,
            new ParamConfig.Builder(StringParam.DEFAULT_CONFIG)
                    .setBindHint("_httpCookieOnly")
                    .build());

    /**
     * Bind hint passed to getValue for the user name and password headers and for the
     * Authorization header.
     */
    private static final StringParam HTTP_HEADER_HINT_PARAM = new StringParam(null,
            new ParamConfig.Builder(StringParam.DEFAULT_CONFIG)
                    .setBindHint("_httpHeader")
                    .build());

    @Override
    public AuthenticationImpl authenticateWithAuthData(RequestContext rc, AuthenticationData authenticationData) {
        // Only BASIC, SSO_OIDC and ONE_TIME_LOGIN_TOKEN are dispatched here. ROOT_PWD is never an
        // input type; it is only produced by the password check.
        AuthenticationType authenticationType = authenticationData.getAuthenticationType();
        if (null != authenticationType) {
            if (AuthenticationTypes.BASIC.equals(authenticationType)) {
                return getUserWithUserNamePassword(rc, authenticationData);
            } else if (AuthenticationTypes.SSO_OIDC.equals(authenticationType)) {
                return authenticateWithOidcSso(rc, authenticationData);
            } else if (AuthenticationTypes.ONE_TIME_LOGIN_TOKEN.equals(authenticationType)) {
                return authenticateWithOneTimeLoginToken(rc, authenticationData);
            }
        }

        // A null or unhandled type returns null, so authenticateNow goes on to the header
        // strategy.
        LOGGER.error(rc, "Unidentified AuthenticationType: %s", authenticationType);
        return null;
    }

    @Override
    public String getLoginUrl(RequestContext rc, String referrer) {

        UrlBuilder loginUrlBuilder = new UrlBuilder();

        // Example: with authentication base URL B and slug S, the path becomes B/S/login.
        String authNBaseUrl = ApplicationManager.get(rc).getBaseUrl(rc, Apps.Enum.authentication);
        Application currentApp = ApplicationManager.currentApplication(rc);

        loginUrlBuilder.setPath(authNBaseUrl + "/" + Apps.Enum.authentication.getSlug() + "/login");
        // The application parameter is left out when the current application is the authentication
        // app itself.
        if (null != currentApp && !currentApp.equals(Apps.Enum.authentication)) {
            loginUrlBuilder.addQueryParam("application", Resource.idOrNull(currentApp));
        }

        if (!Strings.isNullOrEmpty(referrer)) {
            loginUrlBuilder.addQueryParam("referrer", referrer);
        }

        return loginUrlBuilder.build();
    }

    @Override
    public Authentication getAuthentication(RequestContext rc) {
        return CacheService.get(rc).get(rc, AUTHENTICATION_CACHE_KEY);
    }

    @Override
    public String getLogoutUrl(RequestContext rc, String referrer) {

        UrlBuilder logoutUrlBuilder = new UrlBuilder();

        if (localLoginEnabled) {
            // With local login the path is relative to the current app, for example "/" + appName
            // + "/logout", and no application parameter is added.
            logoutUrlBuilder.setPath("/" + appName + "/logout");
        } else {
            String authNBaseUrl = ApplicationManager.get(rc).getBaseUrl(rc, Apps.Enum.authentication);
            // This branch uses the literal "authentication" segment rather than the app slug used
            // by getLoginUrl, and always adds the application id, even when that id is null.
            logoutUrlBuilder.setPath(authNBaseUrl + "/authentication/logout");
            logoutUrlBuilder.addQueryParam("application", Resource.idOrNull(ApplicationManager.currentApplication(rc)));
        }

        // Unlike getLoginUrl, the referrer is added without an empty check.
        logoutUrlBuilder.addQueryParam("referrer", referrer);

        return logoutUrlBuilder.build();
    }

    @Override
    public void logout(RequestContext rc) {
        // Does nothing when this request holds no authentication. The map entry is kept; later
        // token lookups reject it through isActive, and the clean handler removes ended sessions.
        Optional2.ofNullSafe(getAuthentication(rc))
                .map(a -> endUserSession(rc, a.getUserSession()));
    }

    /**
     * Shared by the Bearer header and the cookie paths. A token that fails to parse leaves both
     * claims null, and getAuthenticationWithSession then returns null.
     */
    private AuthenticationImpl getAuthenticationWithAuthToken(RequestContext rc, String authToken) {
        if (Strings.isNullOrEmpty(authToken)) {
            return null;
        }

        JwtParse.In jwtParse = new JwtParse.In();
        jwtParse.encodedToken.set(authToken);
        jwtParse.crypto.set(getAuthTokenCrypto(rc));
        Optional2<Jwt> jwt = Output.body(InputHandler.handle(rc, jwtParse));

        Optional2<Map<String, ?>> payload = jwt.map(Jwt::getPayload);
        // sId and sKey are the claims getAuthJwt writes, so a token round-trips to the same
        // session id and key.
        String sessionId = payload.map("sId", Map::get).map(Strings::valueOrNull).get();
        String sessionKey = payload.map("sKey", Map::get).map(Strings::valueOrNull).get();
        return getAuthenticationWithSession(rc, sessionId, sessionKey);
    }

    private AuthenticationImpl lookUpAuthenticationImpl(String key) {
        return authentications.get(key);
    }

    private void addAuthenticationImpl(String key, AuthenticationImpl authentication) {
        authentications.put(key, authentication);
    }

    /**
     * Both the id and the key must be non-empty. A map hit with a matching key but an inactive
     * session returns null without querying the store.
     */
    private AuthenticationImpl getAuthenticationWithSession(RequestContext rc, String sessionId, String sessionKey) {
        if (Strings.isAnyNullOrEmpty(sessionKey, sessionId)) {
            return null;
        }

        AuthenticationImpl authentication = lookUpAuthenticationImpl(sessionId);
        if (null != authentication) {
            String storedSessionKey = Optional2.ofNullSafe(authentication.getUserSession())
                    .map(UserSession::getSessionKey).get();
            // A map hit counts only if the stored session key matches, and then only while its
            // session is active. On a mismatch the code falls through to the store lookup below.
            if (sessionKey.equals(storedSessionKey)) {
                return UserSessionManager.get(rc).isActive(rc, authentication.getUserSession()) ? authentication : null;
            } else {
                LOGGER.error(rc, "session id & session key does not match");
            }
        }

        // The store lookup needs both the id and the key to match. A successful rebuild replaces
        // any map entry for that id.
        UserSession session = UserSessionManager.get(rc)
                .findOne(rc, SimpleQueryFilter.equal(UserSession.FIELDS.id(), sessionId)
                        .and(SimpleQueryFilter.equal(UserSession.FIELDS.sessionKey(), sessionKey)));

        return newAuthenticationImpl(rc, session);
    }

    /**
     * Reads the iam-user-name and iam-user-password values with the header hint, then uses the
     * same check as Basic authorization.
     */
    private AuthenticationImpl getUserWithUserNamePassword(RequestContext rc,
                                                           AuthenticationData authenticationData) {
        // @formatter off
        String userName = Strings.valueOrNull(
                authenticationData.getValue(rc, "iam-user-name", HTTP_HEADER_HINT_PARAM));
        String password = Strings.valueOrNull(
                authenticationData.getValue(rc, "iam-user-password", HTTP_HEADER_HINT_PARAM));
        // @formatter on
        return getAuthenticationForUserNamePassword(rc, userName, password);
    }

    private AuthenticationImpl authenticateWithAuthorizationHeader(RequestContext rc,
                                                                   AuthenticationData authenticationData) {
        String header = authenticationData.getValue(rc, "Authorization", HTTP_HEADER_HINT_PARAM);
        // A missing or unparsable header yields null authorization, and the method returns null.
        Authorization authorization = Authorization.parse(header);
        if (null != authorization) {
            // Types other than Bearer and Basic, and a failed cast, fall through to return null.
            switch (authorization.getType()) {

                case "Bearer":
                    Authorization.Bearer bearer = Utils.castOrNull(authorization, Authorization.Bearer.class);
                    if (null != bearer) {
                        return getAuthenticationWithAuthToken(rc, bearer.getToken());
                    }
                    break;

                case "Basic":
                    Authorization.Basic basic = Utils.castOrNull(authorization, Authorization.Basic.class);
                    if (null != basic) {
                        return getAuthenticationForUserNamePassword(rc, basic.getUserName(), basic.getPassword());
                    }
                    break;
            }
        }
        return null;
    }

    private AuthenticationImpl authenticateWithOidcSso(RequestContext rc,
                                                       AuthenticationData authenticationData) {

        AuthenticationType authenticationType = authenticationData.getAuthenticationType();
        // The user must already sit in the authentication data under the type id plus ".user". For
        // type id T the key is "T.user".
        User user = (User) authenticationData.getValue(rc, authenticationType.getId() + ".user");

        if (null != user) {
            return newAuthenticationImpl(rc, user, authenticationData.getAuthenticationType());
        } else {
            LOGGER.warn(rc, "No user found for OIDC login");
        }

        return null;
    }

    private AuthenticationImpl authenticateWithOneTimeLoginToken(RequestContext rc,
                                                                 AuthenticationData authenticationData) {

        AuthenticationType authenticationType = authenticationData.getAuthenticationType();
        // Same lookup as the OIDC path: the user is expected under "T.user" for type id T.
        User user = (User) authenticationData.getValue(rc, authenticationType.getId() + ".user");

        if (null != user) {
            return newAuthenticationImpl(rc, user, authenticationData.getAuthenticationType());
        } else {
            LOGGER.warn(rc, "No user found for onetime login code");
        }

        return null;
    }

    private AuthenticationImpl authenticateWithAuthToken(RequestContext rc,
                                                         AuthenticationData authenticationData) {
        // @formatter off
        String authToken = Strings.valueOrNull(authenticationData.getValue(rc,
                "io.garnozo.platform.authentication.token",
                HTTP_COOKIE_ONLY_HINT_PARAM));
        // @formatter on
        if (!Strings.isNullOrEmpty(authToken)) {
            // The token arrives through the cookie-only hint and is then handled exactly like a
            // Bearer token.
            return getAuthenticationWithAuthToken(rc, authToken);
        }
        return null;
    }

    /**
     * The user is resolved first, then the password is checked against the user, and only then
     * against the root password. Each success opens a new session with only the authenticated user
     * set.
     */
    private AuthenticationImpl getAuthenticationForUserNamePassword(RequestContext rc, String userName, String pwd) {
        User user = getUser(rc, userName);
        if (null == user) {
            LOGGER.error(rc, "No user found for userName: %s", userName);
            return null;
        }
        if (isPasswordMatches(rc, user, pwd)) {
            return newAuthenticationImpl(rc, user, AuthenticationTypes.BASIC);
        } else if (isPasswordMatchesWithRootPwd(pwd)) {
            // Reachable only when rootPassword is loaded, which happens in test environments.
            return newAuthenticationImpl(rc, user, AuthenticationTypes.ROOT_PWD);
        }
        LOGGER.error(rc, "Password verification failed for user: %s ", user);
        return null;
    }

    private User getUser(RequestContext rc, String userName) {
        if (null == userName) {
            return null;
        }
        User user = UserManager.get(rc).getUserByUserName(rc, userName);
        // Falls back to treating the user name as an application client id, so application clients
        // sign in with their client id.
        return null != user ? user : Apps.Enum.valueOfClientId(userName);
    }

    private User getUserById(RequestContext rc, String id) {
        if (null == id) {
            return null;
        }
        User user = UserManager.get(rc).getResource(rc, id);
        // Falls back to a linear scan of Apps.Enum for an entry whose id equals the given id.
        return null != user ? user :
                Arrays.stream(Apps.Enum.values())
                        .filter(a -> a.getId().equals(id))
                        .findAny().orElse(null);
    }

    private AuthenticationImpl newAuthenticationImpl(RequestContext rc, User user,
                                                     AuthenticationType authenticationType) {
        // Leaves the authorized and audited users null, so the session holds only the
        // authenticated user.
        return authenticationWithNewSession(rc, user, null, null, authenticationType);
    }

    /**
     * Rebuilds an authentication from a stored session, and only while that session is active. The
     * authorized and audited users may resolve to null.
     */
    protected AuthenticationImpl newAuthenticationImpl(RequestContext rc, UserSession userSession) {
        // @formatter off
        if (null != userSession && UserSessionManager.get(rc).isActive(rc, userSession)) {
            User authenticatedUser = getUserById(rc, userSession.getAuthenticatedUserId());
            User authorizedUser = getUserById(rc, userSession.getAuthorizedUserId());
            User auditedUser = getUserById(rc, userSession.getAuditedUserId());
            return newAuthenticationImpl(rc, authenticatedUser, authorizedUser, auditedUser, userSession);
        }
        return null;
        // @formatter on
    }

    private AuthenticationImpl newAuthenticationImpl(RequestContext rc,
                                                     User authenticatedUser,
                                                     User authorizedUser,
                                                     User auditedUser, UserSession userSession) {
        // The authenticated user and the session are required. The entry goes into the map under
        // the session id and overwrites any earlier entry for that id.
        if (null != userSession && null != authenticatedUser) {
            AuthenticationImpl authentication = new AuthenticationBuilder()
                    .setAuthenticatedUser(authenticatedUser)
                    .setAuthorizedUser(authorizedUser)
                    .setAuditedUser(auditedUser)
                    .setUserSession(userSession)
                    .build();
            addAuthenticationImpl(userSession.getId(), authentication);
            return authentication;
        }
        LOGGER.warn(rc, "Unable to createAuthenticationImpl for authenticatedUser: %s userSession: %s",
                authenticatedUser, userSession);
        return null;
    }

    public boolean isPasswordMatches(RequestContext rc, User user, String password) {
        Apps.Enum app = Utils.castOrNull(user, Apps.Enum.class);
        if (null != app) {
            // Only Apps.Enum users are compared, against their client secret. Every other User
            // returns false here.
            return app.getClientSecret().equals(password);
        }
        return false;
    }

    private boolean isPasswordMatchesWithRootPwd(String password) {
        return null != rootPassword && rootPassword.equals(password);
    }


    protected UserSession endUserSession(RequestContext rc, UserSession userSession) {
        // Ends the session by sending UserSessionUpdate with endNow set. The method returns the
        // updated session, or null when there is no output.
        UserSessionUpdate.In.Buildable in = new UserSessionUpdate.In.Buildable();
        in.userSession.set(userSession);
        in.endNow.set(true);
        Output<UserSession> output = InputHandler.handle(rc, Buildable.buildIt(in));
        // @formatter off
        return Utils.applyOrNull(output, Output::getBody);
        // @formatter on
    }

    public AuthenticationImpl authenticationWithNewSession(RequestContext rc, User authenticatedUser,
                                                           User authorizedUser, User auditedUser,
                                                           AuthenticationType authenticationType) {
        UserSessionCreate.In.Buildable in = new UserSessionCreate.In.Buildable();
        in.authenticatedUser.set(authenticatedUser);
        in.authorizedUser.set(authorizedUser);
        in.auditedUser.set(auditedUser);
        in.authenticationType.set(authenticationType);
        Output<UserSession> session = InputHandler.handle(rc, Buildable.buildIt(in));
        // On failure the first response code is used, with "no code" and "no message" as
        // fallbacks. The exception is logged at info level and thrown, so it propagates out of
        // authenticate.
        if (!Output.isSuccess(session)) {
            Optional<ResponseCode> responseCodeOpt =
                    session.getResponseHeader().getResponseCodes().stream().findFirst();
            //@formatter off
            String code = responseCodeOpt.isPresent()
                    ? responseCodeOpt.get().getCode()
                    : "no code";
            String message = responseCodeOpt.isPresent()
                    ? responseCodeOpt.get().getMessage()
                    : "no message";
            //@formatter on

            RynsException userSessionCreationException = new RynsException(
                    "Unable to create UserSession with response code: %s and response message: %s",
                    code, message
            );
            LOGGER.info(rc, userSessionCreationException);
            throw userSessionCreationException;
        }
        // @formatter off
        UserSession userSession = Utils.applyOrNull(session, Output::getBody);
        // A successful create still goes through the null checks, and registers the new
        // authentication in the map.
        return newAuthenticationImpl(rc, authenticatedUser, authorizedUser, auditedUser, userSession);
        // @formatter on
    }

    @Override
    public String getAuthorizationHeader(RequestContext rc, Application application) {

        // The provider may come back null, for example when no ApplicationManager is available. It
        // is still passed to the provider manager.
        AuthenticationProvider authenticationProvider = Optional2
                .ofNullSafe(ApplicationManager.get(rc))
                .map(rc, application, ApplicationManager::getAuthenticationProvider)
                .get();

        String authorizationHeader = AuthenticationProviderManager.get(rc)
                .getAuthorizationHeader(rc, authenticationProvider, application);

        // An empty header is only logged and is returned as it is.
        if (Strings.isNullOrEmpty(authorizationHeader)) {
            LOGGER.warn(rc, "Unable to build authorization header for application: %s authProvider: %s",
                    application, authenticationProvider);
        }

        return authorizationHeader;
    }

    @Override
    public Jwt getAuthJwt(RequestContext rc, Authentication authentication) {
        UserSession session = Optional2.ofNullSafe(authentication)
                .map(Authentication::getUserSession).get();
        if (session == null) {
            return null;
        }
        JwtBuild.In jwtBuilder = new JwtBuild.In();
        jwtBuilder.signAlgorithm.set("RS256");
        // Arrays.toString stores one string, not an array. For ids i, n and z the claim is "[i, n,
        // z]".
        jwtBuilder.payload.put("apps",
                Arrays.toString(new String[]{
                        Apps.Enum.identity.getId(),
                        Apps.Enum.authentication.getId(),
                        Apps.Enum.authorization.getId()
                })
        );
        // The expiry comes from the session manager, so the token lifetime follows the session's;
        // exp is in seconds, the session's expiry in milliseconds.
        jwtBuilder.payload.put("exp", TimeUnit.MILLISECONDS.toSeconds(UserSessionManager.get(rc).expiresAt(rc, session)));
        jwtBuilder.payload.put("sId",  session.getId());
        jwtBuilder.payload.put("sKey", session.getSessionKey());
        // The same crypto must be used here and in parsing, or tokens issued here would fail to
        // decode.
        jwtBuilder.crypto.set(getAuthTokenCrypto(rc));
        Output<Jwt> jwtRes = InputHandler.handle(rc, jwtBuilder);
        return Optional2.ofNullSafe(jwtRes)
                .map(Output::getBody).get();
    }

    @Override
    public Jwt parseAuthJwt(RequestContext rc, String authToken) {
        if (Strings.isNullOrEmpty(authToken)) {
            return null;
        }
        JwtParse.In jwtParse = new JwtParse.In();
        jwtParse.encodedToken.set(authToken);
        jwtParse.crypto.set(getAuthTokenCrypto(rc));
        // Unlike getAuthenticationWithAuthToken, this returns the decoded JWT itself without
        // resolving a session.
        return Output.bodyOrNull(InputHandler.handle(rc, jwtParse));
    }

    /**
     * Protected so a subclass can swap the key material. This changes token building and parsing
     * together.
     */
    protected Crypto getAuthTokenCrypto(RequestContext rc) {
        return Cryptos.AUTHN_CRYPTO;
    }

}
