/*
 * Declares a test-only persistable and resource-type manager, then drives them over HTTP. Note
 * stores the text field of the data it is given, and Types serves Note's type. createThenUpdate
 * posts JSON as the system admin to create a note, reads the note's id from the answer, updates it
 * and checks the stored version and data. It then sends an update with an empty comment and
 * expects a validation error.
 */
package io.garnozo.platform.common;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.resource.ResourceTypeManagerImpl;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceTypeManager;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * persistable/create then persistable/update of a persistable an application declares, as a system
 * admin.
 */
class PersistableRoutesTest {

    /**
     * An application's persistable that takes its text from the create/update data.
     */
    @PersistableBinding(name = "test_note", type = Note.class)
    public static class Note extends VersionedMapPersistable.Updatable {
        /**
         * The type's manager reads and writes Note through the persistence repository for the Note
         * class.
         */
        static final ResourceType TYPE = ResourceTypes.type(Apps.Enum.shared_web, "99.1", Note.class,
                rc -> (MultiRepositoryResourceManager<Note>) () -> List.of(PersistenceRepository.of(Note.class))).build();

        public Note(String id, int version, Map<String, Object> initialData) {
            super(id, version, initialData);
        }

        @Override
        protected boolean update(ResourceExternal data) {
            // Every update overwrites text, storing null when data has no text.
            put("text", ResourceExternal.stringOrNull(data, "text"));
            return true;
        }
    }

    /**
     * The application's resource types before the platform's; no service name, so it takes
     * precedence over the core's "default" manager.
     */
    @ResourceManagerBinding(ResourceTypeManager.class)
    public static class Types extends ResourceTypeManagerImpl {
        public Types() {
            // Served from a fixed list that holds only Note's type.
            super(() -> List.of(ValueRepository.of(List.of(Note.TYPE))));
        }
    }

    @Test
    void createThenUpdate() throws Exception {
        StartedProgram.start();
        HttpResponse<String> created = post("persistable/create", "{\"resourceType\":\"" + Note.TYPE.getId()
                + "\",\"data\":{\"text\":\"first\"},\"comment\":\"new note\"}");
        assertTrue(created.body().contains("PersistableCreate is successful"), created.body());
        // The first "id" value in the JSON answer is taken as the new note's id.
        Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(created.body());
        assertTrue(id.find(), created.body());

        // The update JSON is left open just before the comment value, so the two update requests
        // differ only there.
        String update = "{\"resource\":\"" + id.group(1) + "\",\"data\":{\"text\":\"second\"},\"comment\":";
        HttpResponse<String> updated = post("persistable/update", update + "\"edited\"}");
        assertEquals(200, updated.statusCode());
        assertTrue(updated.body().contains("PersistableUpdate is successful"), updated.body());
        // After one update the note is at version 2, and initialData holds the new text.
        assertTrue(updated.body().contains("{\"version\":2,\"id\":\"" + id.group(1) + "\",\"initialData\":{\"text\":\"second\"}"),
                updated.body());

        HttpResponse<String> noComment = post("persistable/update", update + "\"\"}");
        // An empty comment counts as missing and fails validation.
        assertTrue(noComment.body().contains("\"Validation\""), noComment.body());
        assertTrue(noComment.body().contains("Missing required field(s) comment"), noComment.body());
    }

    private static HttpResponse<String> post(String path, String json) throws Exception {
        return AdminRoutesTest.post(AdminRoutesTest.request(path, true), "application/json", json);
    }
}
