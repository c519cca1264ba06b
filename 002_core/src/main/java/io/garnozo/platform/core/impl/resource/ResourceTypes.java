package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.action.ActionTypeManager;
import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.authentication.AuthenticationProviderManager;
import io.garnozo.platform.core.authentication.AuthenticationProviderTypeManager;
import io.garnozo.platform.core.authentication.AuthenticationTypeManager;
import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authentication.oauth2.OAuth2GrantTypeManager;
import io.garnozo.platform.core.authentication.oauth2.OAuth2GrantTypes;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2ProviderManager;
import io.garnozo.platform.core.authorization.AuthorizationPolicyManager;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementManager;
import io.garnozo.platform.core.authorization.AuthorizationResultManager;
import io.garnozo.platform.core.company.Company;
import io.garnozo.platform.core.environment.DatabaseServerManager;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.environment.TenantManager;
import io.garnozo.platform.core.i18n.LanguageManager;
import io.garnozo.platform.core.impl.action.ActionGroupPersistable;
import io.garnozo.platform.core.impl.action.ActionPersistable;
import io.garnozo.platform.core.impl.action.ActionTypes;
import io.garnozo.platform.core.impl.action.Actions;
import io.garnozo.platform.core.impl.application.ApplicationPersistable;
import io.garnozo.platform.core.impl.authentication.AuthenticationProviderTypes;
import io.garnozo.platform.core.impl.authentication.AuthenticationTypes;
import io.garnozo.platform.core.impl.authentication.RynsS2SAuthenticationProviderImpl;
import io.garnozo.platform.core.impl.authentication.TokenAuthenticationProviderImpl;
import io.garnozo.platform.core.impl.authentication.UserSessionInstant;
import io.garnozo.platform.core.impl.authentication.oauth2.egress.OAuth2ProviderImpl;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicies;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicyPersistable;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicyStatementPersistable;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicyStatements;
import io.garnozo.platform.core.impl.authorization.AuthorizationResults;
import io.garnozo.platform.core.impl.crypto.Cryptos;
import io.garnozo.platform.core.impl.crypto.hash.HashInstantResource;
import io.garnozo.platform.core.impl.crypto.hash.HashTypes;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.environment.DatabaseServers;
import io.garnozo.platform.core.impl.environment.Environments;
import io.garnozo.platform.core.impl.environment.Tenants;
import io.garnozo.platform.core.impl.i18n.Languages;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.job.JobStatePersistable;
import io.garnozo.platform.core.impl.job.Jobs;
import io.garnozo.platform.core.impl.logging.UserTraceConfigPersistable;
import io.garnozo.platform.core.impl.notification.email.EmailMessagePersistable;
import io.garnozo.platform.core.impl.notification.email.EmailTemplateImpl;
import io.garnozo.platform.core.impl.notification.sms.SmsMessagePersistable;
import io.garnozo.platform.core.impl.notification.sms.SmsTemplateImpl;
import io.garnozo.platform.core.impl.persist.DbMigration;
import io.garnozo.platform.core.impl.persist.DbMigrationStatusPersistable;
import io.garnozo.platform.core.impl.persist.sql.DBLivenessPersistable;
import io.garnozo.platform.core.impl.persist.sql.DBNodePersistable;
import io.garnozo.platform.core.impl.persist.sql.UpdateAuditPersistable;
import io.garnozo.platform.core.impl.policy.PolicyFieldPersistable;
import io.garnozo.platform.core.impl.policy.PolicyOps;
import io.garnozo.platform.core.impl.policy.PolicyTypes;
import io.garnozo.platform.core.impl.provisioning.ActivationPersistable;
import io.garnozo.platform.core.impl.provisioning.AttributeTypes;
import io.garnozo.platform.core.impl.provisioning.Attributes;
import io.garnozo.platform.core.impl.provisioning.ProvisioningResourceProviders;
import io.garnozo.platform.core.impl.provisioning.ProvisioningResourceTypePersistable;
import io.garnozo.platform.core.impl.provisioning.ResourceMappingPersistable;
import io.garnozo.platform.core.impl.provisioning.ResourcePullStatusPersistable;
import io.garnozo.platform.core.impl.provisioning.Schemas;
import io.garnozo.platform.core.impl.request.grpc.GrpcRouteImpl;
import io.garnozo.platform.core.impl.request.http.ContentTypes;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.impl.request.http.HttpRouteImpl;
import io.garnozo.platform.core.impl.request.job.JobRoutes;
import io.garnozo.platform.core.impl.toggle.ToggleActivations;
import io.garnozo.platform.core.impl.toggle.Toggles;
import io.garnozo.platform.core.impl.token.TokenPersistable;
import io.garnozo.platform.core.impl.token.TokenTypes;
import io.garnozo.platform.core.impl.user.UserGroupPersistable;
import io.garnozo.platform.core.impl.user.UserGroupPolicyStatementPersistable;
import io.garnozo.platform.core.impl.user.UserGroups;
import io.garnozo.platform.core.impl.user.UserImpl;
import io.garnozo.platform.core.impl.user.role.UserRoleTypes;
import io.garnozo.platform.core.ioh.ValidationTypeManager;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.notification.email.EmailMessageManager;
import io.garnozo.platform.core.notification.email.EmailTemplateManager;
import io.garnozo.platform.core.notification.sms.SmsTemplateManager;
import io.garnozo.platform.core.persist.UpdateTransaction;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.HttpOutboundTransporter;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.http.ContentTypeManager;
import io.garnozo.platform.core.request.http.HttpMethodManager;
import io.garnozo.platform.core.request.http.HttpRouteManager;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserManager;
import io.garnozo.platform.core.user.profile.UserProfile;
import io.garnozo.platform.core.user.profile.UserProfileManager;
import io.garnozo.platform.core.user.role.UserRoleType;
import io.garnozo.platform.core.user.role.UserRoleTypeManager;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;
import java.util.function.Function;

/**
 * Constants here are implicitly public, static and final, so each type is created once, when the
 * interface is first initialised, and shared by every caller.
 */
public interface ResourceTypes {

  /**
   * Instance id of the type that describes resource types themselves; Special also uses it as the
   * type part of every id it builds.
   */
  String RESOURCE_TYPE_ID = "1";
  /**
   * Hand-built rather than made by a builder; its id combines RESOURCE_TYPE_ID with itself through
   * ResourceId.getResourceId, and it never reports itself as secured.
   */
  ResourceType RESOURCE_TYPE = new Special(RESOURCE_TYPE_ID, ResourceType.class.getName());

  /**
   * Like RESOURCE_TYPE this is a Special, so it carries no resource manager function and is not
   * secured.
   */
  ResourceType APPLICATION = new Special("1.1", Apps.Enum.class.getName());

  /**
   * Seeded with the two Special types, which do not go through the builder path; every constant
   * below is appended through add, and the value add returns is what the constant holds.
   */
  ListCollector<ResourceType> ALL = new ListCollector<>(List.of(RESOURCE_TYPE, APPLICATION));

  // 1.2
  ResourceType APPLICATION_PERSISTABLE = ALL.add(I.pH("1.2", ApplicationPersistable.class));

  // 2.1
  ResourceType ENVIRONMENT = ALL.add(I.type("2.1", Environments.Enum.class, EnvironmentManager::get));
  // 2.2
  ResourceType ENV_DB_SERVER = ALL.add(I.type("2.2", DatabaseServers.Enum.class, DatabaseServerManager::get));
  // 2.3
  ResourceType ENV_TENANT = ALL.add(I.type("2.3", Tenants.Enum.class, TenantManager::get));

  // 3.1
  ResourceType USERS = ALL.add(I.type("3.1", UserImpl.class, UserManager::get));
  // 3.2
  ResourceType USER_GROUP = ALL.add(I.pH("3.2", UserGroup.class));

  /**
   * Sub-ids such as 3.2.1 and 3.2.2 sit under 3.2 only by their dotted text; each is registered as
   * its own type, and the two-argument pH gives it a .placeholder name and no manager function.
   */
  ResourceType USER_GROUPS = ALL.add(I.pH("3.2.1", UserGroups.class));
  ResourceType USER_GROUP_PERSISTABLE = ALL.add(I.pH("3.2.2", UserGroupPersistable.class));
  ResourceType USER_GROUP_POLICY_STATEMENT_PERSISTABLE =
      ALL.add(I.pH("3.3", UserGroupPolicyStatementPersistable.class));

  // 3.4
  ResourceType USER_ROLE_TYPE = ALL.add(I.type("3.4", UserRoleType.class, UserRoleTypeManager::get));
  /**
   * Shares UserRoleTypeManager::get with USER_ROLE_TYPE at 3.4, so both types use the same manager
   * function while keeping distinct ids and names.
   */
  ResourceType USER_ROLE_TYPES = ALL.add(I.type("3.4.1", UserRoleTypes.Enum.class, UserRoleTypeManager::get));
  // 3.5
  ResourceType USER_PROFILE = ALL.add(I.type("3.5", UserProfile.class, UserProfileManager::get));

  // 4.1
  ResourceType ACTION_GROUP_PERSISTABLE = ALL.add(I.pH("4.1", ActionGroupPersistable.class));
  // 4.2
  ResourceType ACTION_PERSISTABLE = ALL.add(I.pH("4.2", ActionPersistable.class));
  // 4.3
  ResourceType ACTION_TYPES = ALL.add(I.type("4.3", ActionTypes.Enum.class, ActionTypeManager::get));
  // 4.4
  ResourceType ACTIONS = ALL.add(I.type("4.4", Actions.class, ActionManager::get));

  // 5.1
  ResourceType AUTHENTICATION_TYPE = ALL.add(I.type("5.1", AuthenticationTypes.class, AuthenticationTypeManager::get));
  // 5.2
  ResourceType AUTHN_PROVIDER_TYPE =
      ALL.add(I.type("5.2", AuthenticationProviderTypes.Enum.class, AuthenticationProviderTypeManager::get));
  // 5.3
  ResourceType AUTHN_PROVIDERS =
      ALL.add(I.type("5.3", AuthenticationProvider.class, AuthenticationProviderManager::get));
  /**
   * Built by its own builder through the two-argument I.type, so no manager function is set on it;
   * its id links it to 5.3 only by text.
   */
  ResourceType AUTHN_PROVIDERS_RYNS_S2S = ALL.add(I.type("5.3.1", RynsS2SAuthenticationProviderImpl.class));
  ResourceType AUTHN_PROVIDERS_TOKEN = ALL.add(I.type("5.3.2", TokenAuthenticationProviderImpl.class));
  // 5.4
  ResourceType USER_SESSION = ALL.add(I.type("5.4", UserSession.class));
  /**
   * Both session types, 5.4 and 5.4.1, are registered without a manager function.
   */
  ResourceType USER_SESSION_INSTANT = ALL.add(I.type("5.4.1", UserSessionInstant.class));

  // 6.1
  ResourceType AUTHORIZATION_POLICIES =
      ALL.add(I.type("6.1", AuthorizationPolicies.class, AuthorizationPolicyManager::get));
  ResourceType AUTHORIZATION_POLICY_PERSISTABLE =
      ALL.add(I.pH("6.2", AuthorizationPolicyPersistable.class));
  // 6.3
  ResourceType AUTHORIZATION_POLICY_STATEMENTS =
      ALL.add(I.type("6.3", AuthorizationPolicyStatements.class, AuthorizationPolicyStatementManager::get));
  ResourceType AUTHORIZATION_POLICY_STMT_PERSISTABLE =
      ALL.add(I.pH("6.4", AuthorizationPolicyStatementPersistable.class));
  // 6.5
  ResourceType AUTHORIZATION_RESULTS =
      ALL.add(I.type("6.5", AuthorizationResults.class, AuthorizationResultManager::get));

  // 8.1
  ResourceType HTTP_CONTENT_TYPES = ALL.add(I.type("8.1", ContentTypes.class, ContentTypeManager::get));
  // 8.2
  ResourceType HTTP_METHODS = ALL.add(I.type("8.2", HttpMethods.class, HttpMethodManager::get));
  // 8.3
  ResourceType HTTP_ROUTE = ALL.add(I.type("8.3", HttpRouteImpl.class, HttpRouteManager::get));

  // 9.1
  ResourceType IOH_VALIDATION_TYPES =
      ALL.add(I.type("9.1", ValidationTypes.Enum.class, ValidationTypeManager::get));

  // 10.1
  ResourceType JOB_STATE_PERSISTABLE = ALL.add(I.pH("10.1", JobStatePersistable.class));
  // 10.2
  ResourceType JOBS = ALL.add(I.type("10.2", Jobs.class, JobManager::get));

  // 11.1
  ResourceType LANGUAGES = ALL.add(I.type("11.1", Languages.class, LanguageManager::get));

  // 12.1
  ResourceType NOTIFICATION_EMAIL_MESSAGE_PERSISTABLE =
      ALL.add(I.pH("12.1", EmailMessagePersistable.class, EmailMessageManager::get));
  // 12.2
  ResourceType NOTIFICATION_EMAIL_TEMPLATE =
      ALL.add(I.pH("12.2", EmailTemplateImpl.class, EmailTemplateManager::get));

  // 13.1
  ResourceType NOTIFICATION_SMS_MESSAGE_PERSISTABLE =
      ALL.add(I.pH("13.1", SmsMessagePersistable.class));
  // 13.2
  ResourceType NOTIFICATION_SMS_TEMPLATE =
      ALL.add(I.pH("13.2", SmsTemplateImpl.class, SmsTemplateManager::get));

  // 14.1
  ResourceType OAUTH2_AUTH_PROVIDER =
      ALL.add(I.type("14.1", OAuth2Provider.class, OAuth2ProviderManager::get));
  /**
   * Built without a manager function, unlike OAUTH2_AUTH_PROVIDER at 14.1.
   */
  ResourceType OAUTH2_AUTH_PROVIDERS = ALL.add(I.type("14.1.2", OAuth2ProviderImpl.class));
  // 14.2
  ResourceType OAUTH2_GRANT_TYPES = ALL.add(I.type("14.2", OAuth2GrantTypes.class, OAuth2GrantTypeManager::get));

  // 15.1 . 15.*
  ResourceType PERSIST_DB_LIVENESS = ALL.add(I.type("15.1", DBLivenessPersistable.class));
  /**
   * Goes through type, not pH, so its name is the bare class name, while the persistable at 15.3
   * gets the .placeholder suffix.
   */
  ResourceType PERSIST_DB_MIGRATION = ALL.add(I.type("15.2", DbMigration.class));
  ResourceType PERSIST_DB_MIGRATION_STATUS_PERSISTABLE =
      ALL.add(I.pH("15.3", DbMigrationStatusPersistable.class));
  ResourceType PERSIST_DB_NODE = ALL.add(I.type("15.4", DBNodePersistable.class));
  ResourceType PERSIST_UPDATE_TRANSACTION_PERSISTABLE =
      ALL.add(I.pH("15.5", UpdateAuditPersistable.class));
  ResourceType PERSIST_UPDATE_TRANSACTION = ALL.add(I.type("15.6", UpdateTransaction.class));

  // 16.1 . 16.*
  ResourceType POLICY_FIELD = ALL.add(I.type("16.1", PolicyField.class));
  ResourceType POLICY_FIELD_PERSISTABLE = ALL.add(I.pH("16.2", PolicyFieldPersistable.class));
  ResourceType POLICY_OPS = ALL.add(I.type("16.3", PolicyOps.class));
  ResourceType POLICY_TYPES = ALL.add(I.type("16.4", PolicyTypes.class));

  // 17.1 .
  ResourceType PROV_ACTIVATION_PERSISTABLE = ALL.add(I.pH("17.1", ActivationPersistable.class));
  /**
   * Activation is an interface; only its name is read, so registering it needs no instance.
   */
  ResourceType PROV_ACTIVATIONS = ALL.add(I.type("17.2", Activation.class));
  ResourceType PROV_ATTRIBUTE_TYPE = ALL.add(I.type("17.4", AttributeTypes.class));
  ResourceType PROV_ATTRIBUTES = ALL.add(I.type("17.5", Attributes.class));
  ResourceType PROV_RESOURCE_MAPPING_PERSISTABLE = ALL.add(I.pH("17.6", ResourceMappingPersistable.class));
  ResourceType PROV_RESOURCE_PROVIDERS = ALL.add(I.type("17.7", ProvisioningResourceProviders.class));
  ResourceType PROV_RESOURCE_TYPE = ALL.add(I.type("17.8", ProvisioningResourceType.class));
  ResourceType PROV_SCHEMAS = ALL.add(I.type("17.9", Schemas.class));
  ResourceType PROV_HTTP_OUTBOUND_TRANSPORTER = ALL.add(I.type("17.10", HttpOutboundTransporter.class));
  ResourceType PROV_RESOURCE_TYPE_PERSISTABLE = ALL.add(I.pH("17.11", ProvisioningResourceTypePersistable.class));
  ResourceType PROV_RESOURCE_PULL_STATUS_PERSISTABLE = ALL.add(I.pH("17.12", ResourcePullStatusPersistable.class));

  // 18.1
  ResourceType REQ_JOB_ROUTES = ALL.add(I.type("18.1", JobRoutes.class));

  // 19.1
  ResourceType REQ_GRPC_ROUTE = ALL.add(I.type("19.1", GrpcRouteImpl.class));

  // 20.1 .
  ResourceType TOGGLE_ACTIVATIONS = ALL.add(I.type("20.1", ToggleActivations.class));
  ResourceType TOGGLES = ALL.add(I.type("20.2", Toggles.class));

  // 21.1 .
  ResourceType TOKEN_PERSISTABLE = ALL.add(I.pH("21.1", TokenPersistable.class));
  ResourceType TOKEN_TYPES = ALL.add(I.type("21.2", TokenTypes.class));

  // 22.1
  ResourceType LOGGING_USER_TRACE_CONFIG_PERSISTABLE =
      ALL.add(I.pH("22.1", UserTraceConfigPersistable.class));

  // 23.1
  ResourceType COMPANY = ALL.add(I.pH("23.1", Company.class));

  // 24.1 . 24.*
  ResourceType CRYPTO_HASH_INSTANT = ALL.add(I.type("24.1", HashInstantResource.class));
  ResourceType CRYPTO_HASH_TYPES = ALL.add(I.type("24.2", HashTypes.class));
  /**
   * Last constant added, so a type appended after it lands at the end of ALL.
   */
  ResourceType CRYPTOS = ALL.add(I.type("24.3", Cryptos.class));

  /**
   * Shortcuts that fix the owning application to Apps.Enum.ryns_platform, so the constants need
   * only an id, a class and an optional manager function. Nested in an interface, this class is
   * implicitly public and static. Its private methods stay callable from the interface's field
   * initialisers because they share one top-level type.
   */
  class I {

    /**
     * Delegates with a null function, which the factory treats as setting no manager function.
     */
    private static ResourceTypeImpl.Builder type(String iId, Class<?> cls) {
      return type(iId, cls, null);
    }

    /**
     * Passing iId as a String selects the instance-id overload of ResourceTypes.type, not the one
     * taking a super type.
     */
    private static ResourceTypeImpl.Builder type(String iId, Class<?> cls,
                                                 Function<RequestContext, ResourceManager<?>> resourceManagerFunction) {
      return ResourceTypes.type(Apps.Enum.ryns_platform, iId, cls, resourceManagerFunction);
    }

    /**
     * Same as type, but the resulting name ends in .placeholder.
     */
    static ResourceTypeImpl.Builder pH(String instanceId, Class<?> cls, Function<RequestContext, ResourceManager<?>> resourceManagerFunction) {
      return ResourceTypes.pH(Apps.Enum.ryns_platform, instanceId, cls, resourceManagerFunction);
    }

    /**
     * Placeholder without a manager function; constants such as COMPANY at 23.1 come through here.
     */
    static ResourceTypeImpl.Builder pH(String instanceId, Class<?> cls) {
      return ResourceTypes.pH(Apps.Enum.ryns_platform, instanceId, cls, null);
    }
  }

  /**
   * Keys the builder by a parent ResourceType instead of an instance id; the id it then gets is
   * decided inside ResourceTypeImpl.builder. Only the fully qualified name is read from cls, so
   * interfaces, enums and classes all work.
   */
  static ResourceTypeImpl.Builder type(Application application, ResourceType superType, Class<?> cls,
                                       Function<RequestContext, ResourceManager<?>> resourceManagerFunction) {
    final ResourceTypeImpl.Builder builder = ResourceTypeImpl.builder(application, superType);
    builder.setName(cls.getName());
    // Null leaves the builder's manager function untouched, so callers pass null to mean none.
    if (resourceManagerFunction != null) {
      builder.setResourceManagerFunction(resourceManagerFunction);
    }

    // Returned unbuilt; the constants hand it straight to ALL.add, whose result is stored as the
    // ResourceType.
    return builder;
  }

  /**
   * Factory behind every I.type call: the instance id, such as "8.3", goes to
   * ResourceTypeImpl.builder with the owning application.
   */
  static ResourceTypeImpl.Builder type(Application application, String instanceId, Class<?> cls,
                                       Function<RequestContext, ResourceManager<?>> resourceManagerFunction) {
    final ResourceTypeImpl.Builder builder = ResourceTypeImpl.builder(application, instanceId);
    // getName gives the binary name, so a nested enum is named with a $ separator, e.g.
    // io.garnozo.platform.core.impl.environment.Apps$Enum for Apps.Enum.
    builder.setName(cls.getName());
    if (resourceManagerFunction != null) {
      builder.setResourceManagerFunction(resourceManagerFunction);
    }

    return builder;
  }

  /**
   * Identical to the instance-id type factory except for the name suffix, so one class registered
   * through both factories would still get two distinct names.
   */
  static ResourceTypeImpl.Builder pH(Application application, String instanceId, Class<?> cls,
                                     Function<RequestContext, ResourceManager<?>> resourceManagerFunction) {
    final ResourceTypeImpl.Builder builder = ResourceTypeImpl.builder(application, instanceId);
    // For example ApplicationPersistable at 1.2 becomes
    // io.garnozo.platform.core.impl.application.ApplicationPersistable.placeholder, so comparing
    // such a name with cls.getName() never matches.
    builder.setName(cls.getName() + ".placeholder");
    if (resourceManagerFunction != null) {
      builder.setResourceManagerFunction(resourceManagerFunction);
    }

    return builder;
  }

  /**
   * Minimal ResourceType that skips ResourceTypeImpl and its builder, holding only an id, a name
   * and a fixed unsecured flag.
   */
  class Special implements ResourceType {
    /**
     * The full resource id, already combined with the type part, not the bare instance id passed
     * in.
     */
    private final String id;
    private final String name;

    /**
     * Private, so only the interface creates these; the stored id always uses RESOURCE_TYPE_ID as
     * its type part.
     */
    private Special(String resourceTypeId, String name) {
      // For APPLICATION this combines "1" with "1.1"; the exact format comes from
      // ResourceId.getResourceId.
      this.id = ResourceId.getResourceId(RESOURCE_TYPE_ID, resourceTypeId);
      this.name = name;
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public boolean isSecured() {
      // Fixed, so neither Special type is ever secured.
      return false;
    }

  }
}
