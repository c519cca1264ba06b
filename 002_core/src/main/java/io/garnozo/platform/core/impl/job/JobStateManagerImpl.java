/*
 * Default JobStateManager whose only repository is a persistence-backed repository for
 * JobStatePersistable. Job state therefore comes from stored records, not from in-code constants
 * as in Jobs.
 */
package io.garnozo.platform.core.impl.job;

import io.garnozo.platform.core.job.JobState;
import io.garnozo.platform.core.job.JobStateManager;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = JobStateManager.class)
public class JobStateManagerImpl implements JobStateManager, MultiRepositoryResourceManager<JobState> {

    /**
     * The result of PersistenceRepository.of is cast to the raw ResourceRepository type so it fits
     * the JobState-typed list.
     */
    private final SupplyOnce<Collection<ResourceRepository<JobState>>> repositories =
        SupplyOnce.withSupplier(() ->
        List.of(
          Utils.castOrNull(PersistenceRepository.of(JobStatePersistable.class), ResourceRepository.class)
        )
    );

    @Override
    public Collection<ResourceRepository<JobState>> getRepositories() {
        return repositories.get();
    }
}
