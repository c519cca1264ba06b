/*
 * List-valued Param whose add and remove never change the stored list in place: each copies it
 * into a new ArrayList and passes the copy to set, so Param's equality check, post-consumer and
 * freeze after build all apply.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListParam<T> extends Param<List<T>> {

    /**
     * The parser tries Utils.listOrNull on the input and then JSON-decodes its string form; no
     * null value is set, so get() returns null while unset.
     */
    public static final ParamConfig<List> DEFAULT_CONFIG = new ParamConfig.Builder<List>()
            .setTypeClass(List.class)
            .setParser((c, o) ->
                    Optional2.ofNullSafe(o)
                            .mapFirstNonNull(
                                    Utils::listOrNull,
                                    i -> JsonUtils.fromJsonString(Strings.valueOrNull(i), List.class))
                            .get())
            .build();

    /**
     * Splits the string form of the input on "," with Strings.splitToNonEmptyList and asks for a
     * textarea in the UI.
     */
    public static final ParamConfig<List<String>> COMMA_SEPARATED_STRINGS = new ParamConfig.Builder<List<String>>()
            .setParser((c, o) -> Optional2.ofNullSafe(Strings.valueOrNull(o)).map(",", Strings::splitToNonEmptyList).get())
            .setUiHint(ParamConfig.Hint.Ui.TEXTAREA)
            .build();

    public ListParam(Buildable buildable) {
        this(buildable, Utils.castOrNull(DEFAULT_CONFIG));
    }

    public ListParam(Buildable buildable, ParamConfig<List<T>> paramConfig) {
        super(buildable, paramConfig);
    }

    public void add(T item) {
        List<T> values = value();
        if (values == null) {
            List<T> newValues = new ArrayList<>();
            newValues.add(item);
            set(newValues);
        } else {
            List<T> newValues = new ArrayList<>(values);
            newValues.add(item);
            set(newValues);
        }
    }

    public void remove(T item) {
        List<T> values = value();
        if (values != null) {
            List<T> newValues = new ArrayList<>(values);
            // set runs only when the item was present, so removing a missing item changes nothing
            // and calls no post-consumer.
            if (newValues.remove(item)) {
                set(newValues);
            }
        }
    }
}
