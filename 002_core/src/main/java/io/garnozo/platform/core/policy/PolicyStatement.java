/*
 * Statement naming its left field, operator and right field by id.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.resource.Resource;

public interface PolicyStatement<PP extends PolicyParam> extends Resource {

	public String getLeftFieldId();

	public String getOpId();

	public String getRightFieldId();
}
