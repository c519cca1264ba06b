/*
 * Default LanguageManager that offers its languages as a list of resource repositories. The list
 * is put together by a lambda that SupplyOnce holds and that getRepositories reads through.
 * Repositories from an optional supplier come first, then one ValueRepository over the built-in
 * Languages.ALL. The finished list is wrapped unmodifiable, so callers cannot add or remove
 * repositories.
 */
package io.garnozo.platform.core.impl.i18n;

import io.garnozo.platform.core.i18n.Language;
import io.garnozo.platform.core.i18n.LanguageManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = LanguageManager.class)
public class LanguageManagerImpl implements LanguageManager, MultiRepositoryResourceManager<Language> {
    /**
     * Holds the repository list built by the lambda in the constructor; getRepositories reads it.
     */
    private final SupplyOnce<Collection<ResourceRepository<Language>>> repositories;

    public LanguageManagerImpl() {
        this(null);
    }

    /**
     * Subclasses can pass a supplier whose repositories are placed ahead of the built-in one. For
     * example, a supplier that returns two repositories gives a three-element list with the
     * built-in ValueRepository last.
     */
    protected LanguageManagerImpl(Supplier<Collection<ResourceRepository<Language>>> supplier) {
        repositories = SupplyOnce.withSupplier(() ->
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<Language>>())
                .accept(l -> {
                    // the default constructor supplies no extra repositories
                    if (supplier != null) {
                        // The supplier is called from inside the list-building lambda, not
                        // directly by the constructor.
                        l.addAll(supplier.get());
                    }
                })
                .accept(l -> l.add(ValueRepository.of(Languages.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get()
        );
    }

    @Override
    public Collection<ResourceRepository<Language>> getRepositories() {
        return repositories.get();
    }
}
