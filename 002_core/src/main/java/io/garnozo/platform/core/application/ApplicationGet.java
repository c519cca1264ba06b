/*
 * Lists applications. The input carries an optional id and an optional query filter, and the bound
 * handler chooses one of three lookups, sets the collection as the response body and adds the
 * success code.
 */
package io.garnozo.platform.core.application;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

public interface ApplicationGet
{
	static class In extends AbstractBuildable implements Input<Collection<Application>>
	{
		public static final InputType<In> TYPE = InputType.of(In.class);

		@Override
		public InputType<In> getInputType()
		{
			return TYPE;
		}

		public final StringParam id = new StringParam(this);

		public final Param<QueryFilter<Application>> filter = new Param<>(this);
	}

	@HandlerBinding(In.class)
	static class Handler implements SimpleHandler<In, Collection<Application>>
	{
		@Override
		public void doProcess(RequestContext rc, In req, Output.Buildable<Collection<Application>> res)
		{
			ApplicationManager manager = ApplicationManager.get(rc);

			Collection<Application> resources;

			// A non-empty id takes precedence over any filter. List.of throws a
			// NullPointerException if getResource returned null.
			if (!Utils.isNullOrEmpty(req.id.get()))
			{
				Application app = manager.getResource(rc, req.id.get());
				resources = List.of(app);
			}
			else if (req.filter.get() != null)
			{
				resources = manager.getAll(rc, req.filter.get());
			}
			else
			{
				// With neither an id nor a filter, getAll is called with a null filter.
				resources = manager.getAll(rc, null);
			}

			res.body.set(resources);

			res.addSuccessResponseCode(rc, req);
		}
	}
}
