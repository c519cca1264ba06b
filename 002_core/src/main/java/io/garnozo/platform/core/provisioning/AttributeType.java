/*
 * Named attribute type resource, with a null-safe comparison by name.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.resource.Resource;

import java.util.Objects;

public interface AttributeType 
    extends Resource
{
    String getName();

    /**
     * Compares by name alone: two nulls are equal, and a null type equals a type whose name is
     * null; for example, types named "string" and "string" are equal even if they are different
     * resources.
     */
    static boolean equals(AttributeType a, AttributeType b)
	{
		String nameA = a == null ? null : a.getName();
		String nameB = b == null ? null : b.getName();
		
		return Objects.equals(nameA, nameB);
	}
}
