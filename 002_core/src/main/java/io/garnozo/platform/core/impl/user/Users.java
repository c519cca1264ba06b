/*
 * Holds the in-memory user list: a built-in root user added when the interface initializes, plus
 * users read at startup from a JSON file named after the users resource type. UserManagerImpl
 * reads ALL through makeImmutableAndGet when its repository list is built, so init has to add its
 * users before then.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Files;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.ListCollector;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.List;
import java.util.Map;

@LoadOnStartup
public interface Users {

    ResourceType RT = ResourceTypes.USERS;

    ListCollector<User> ALL = new ListCollector<>();

    User RYNS_ROOT = ALL.add(UserImpl.builder(RT, "1").setUserName("ryns_root").build());

    static void init() {
        String json = Files.LOCAL_OR_CP.getContent(RT.getId() + ".json");
        List<Map<String, Object>> jsonObjects = JsonUtils.fromJsonString(json, List.class);
        // An element needs a non-empty id or it is skipped. Each other key goes with its value to
        // ReflectUtils.invokeSetter on the builder. For example, {"id":"7","userName":"x"} makes a
        // builder for user 7 and passes userName with "x".
        if(!Utils.isNullOrEmpty(jsonObjects)) {
            for(Map<String, Object> jsonObject : jsonObjects) {
                String id = Strings.valueOrNull(jsonObject.get("id"));
                if(!Strings.isNullOrEmpty(id)) {
                    UserImpl.Builder builder = UserImpl.builder(RT, id);
                    for(Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                        if("id".equals(entry.getKey())) {
                            continue;
                        }
                        ReflectUtils.invokeSetter(builder, entry.getKey(), entry.getValue());
                    }
                    ALL.add(builder);
                }
            }
        }
    }

}
