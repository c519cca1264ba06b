/*
 * Resource manager that finds SMS templates across a list of repositories. The list is produced
 * through SupplyOnce from an optional supplier. The supplier's repositories are copied into a new
 * ArrayList, which is wrapped as unmodifiable, so callers cannot add or remove repositories
 * through getRepositories.
 */
package io.garnozo.platform.core.impl.notification.sms;

import io.garnozo.platform.core.notification.sms.SmsTemplate;
import io.garnozo.platform.core.notification.sms.SmsTemplateManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = SmsTemplateManager.class)
public class SmsTemplateManagerImpl
        implements SmsTemplateManager, MultiRepositoryResourceManager<SmsTemplate> {

    private final SupplyOnce<Collection<ResourceRepository<SmsTemplate>>> repositories;

    /**
     * Passing null leaves the list empty; subclasses can supply repositories through the protected
     * constructor.
     */
    public SmsTemplateManagerImpl() {
        this(null);
    }

    protected SmsTemplateManagerImpl(Supplier<Collection<ResourceRepository<SmsTemplate>>> supplier) {
        // a null supplier yields no repositories
        this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<SmsTemplate>>())
                .accept(l -> {
                    if (supplier != null) {
                        // A null collection from the supplier makes addAll throw
                        // NullPointerException.
                        l.addAll(supplier.get());
                    }
                })
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<SmsTemplate>> getRepositories() {
        return repositories.get();
    }
}
