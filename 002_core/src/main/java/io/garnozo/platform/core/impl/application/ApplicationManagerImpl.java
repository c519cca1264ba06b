/*
 * Manages applications drawn from several repositories, built once through SupplyOnce and kept as
 * an unmodifiable list. The list holds the supplied repositories (by default the persistence
 * repository for ApplicationPersistable), then a value repository of the Apps.Enum constants, then
 * the file-loaded Applications.ALL entries. The current application is found by matching the
 * configured app name against slugs across those repositories. Base URLs come from AppConfig with
 * a per-direction key tried first. SSO URLs are formatted from the base URL, slug and token.
 * Authentication providers are resolved only for Apps.Enum applications.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.core.util.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = ApplicationManager.class)
public class ApplicationManagerImpl implements ApplicationManager, MultiRepositoryResourceManager<Application> {

    /**
     * The supplier given to SupplyOnce builds this list, which the constructor wraps as
     * unmodifiable.
     */
    private final SupplyOnce<Collection<ResourceRepository<Application>>> repositories;
    private final Value<Application> currentApplication;

    public ApplicationManagerImpl() {
        this(() -> List.of((ResourceRepository<Application>) Utils.castOrNull(
                PersistenceRepository.of(ApplicationPersistable.class), ResourceRepository.class)));
    }

    protected ApplicationManagerImpl(Supplier<Collection<ResourceRepository<Application>>> supplier) {
        // Repository order is fixed: first the supplied repositories, then a ValueRepository over
        // Apps.Enum.values(), then Applications.ALL added by ValueRepository::addTo.
        repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<Application>>())
                .accept(l -> l.addAll(supplier.get()))
                .accept(l -> l.add(ValueRepository.of(Apps.Enum.values())))
                .accept(Applications.ALL.getCollection(), ValueRepository::addTo)
                .map(Collections::unmodifiableList)
                .get());
        // The lambda captures this, so the lookup goes through this manager's own repositories.
        currentApplication = SupplyOnce.withSupplier(() -> currentApp(this));
    }

    static Application currentApp(ApplicationManagerImpl impl) {
        // The current application is the one whose slug equals the configured app name. The lookup
        // uses the NC request context, not a caller's context.
        var appSlug = RynsConfiguration.get().getAppName();
        return impl.findOne(SimpleRequestContext.NC, FilterOps.EQUAL.queryFilter(Application.FIELDS.slug(), appSlug));
    }

    @Override
    public Collection<ResourceRepository<Application>> getRepositories() {
        return repositories.get();
    }

    @Override
    public String getBaseUrl(RequestContext rc, Application app, boolean internal) {
        // A null app gives a null URL. The internal flag only chooses which config key is tried
        // first.
        if (app != null) {
            if (internal) {
                return baseUrl(app.getId(), "internal");
            }
            return baseUrl(app.getId(), "external");
        }
        return null;
    }

    private static String baseUrl(String id, String prefix) {
        // For an app with id A and internal true, "A.internal.baseUrl" is read first. If that
        // value is null or empty, the code falls back to "A.baseUrl".
        var url = AppConfig.getString(id + "." + prefix + ".baseUrl").get();
        if (!Strings.isNullOrEmpty(url)) {
            return url;
        }
        return AppConfig.getString(id + ".baseUrl").get();
    }

    @Override
    public String getSsoUrl(RequestContext rc, Application app, boolean internal, String authToken) {
        // app must not be null, because getSlug is called on it directly. With base URL B, slug s
        // and token t, the result is "B/s/SessionLogin?token=t".
        return String.format("%s/%s/SessionLogin?token=%s", getBaseUrl(rc, app, internal), app.getSlug(), authToken);
    }

    @Override
    public Application getCurrentApplication(RequestContext rc) {
        return currentApplication.get(rc);
    }

    @Override
    public AuthenticationProvider getAuthenticationProvider(RequestContext rc, Application application) {
        // Only Apps.Enum constants supply a provider. Persisted or file-loaded applications, and a
        // null application, yield null here.
        return Optional2.ofNullSafeCast(application, Apps.Enum.class).map(Apps.Enum::getAuthenticationProvider).get();
    }
}
