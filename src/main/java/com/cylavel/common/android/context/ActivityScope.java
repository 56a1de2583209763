/*
 * A Guice scope that caches each key's instance in the scopedObjects of the ActivityContext from
 * the injected provider, creating the instance on first request and failing with
 * OutOfScopeException when no context exists.
 */
package com.cylavel.common.android.context;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Scope;
import com.google.inject.Scopes;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Scope that stores objects in the current {@link ActivityContext}.
 */
public class ActivityScope implements Scope {
	@Inject private Provider<ActivityContext> contextProvider;

	@Override
	public <T> com.google.inject.Provider<T> scope(final Key<T> key, final com.google.inject.Provider<T> unscoped) {
		return new com.google.inject.Provider<T>() {
			@Override
			public T get() {
				ActivityContext context = contextProvider.get();
				if(context == null)
					throw new OutOfScopeException("Cannot access " + key + " outside of a scoping block");
				@SuppressWarnings("unchecked")
				T ret = (T) context.scopedObjects.get(key);
				// The containsKey check returns a cached null without recreating it. Circular
				// proxies are not cached, so the real instance is stored on a later call.
				if(ret == null && !context.scopedObjects.containsKey(key)) {
					ret = unscoped.get();
					if(!Scopes.isCircularProxy(ret))
						context.scopedObjects.put(key, ret);
				}
				return ret;
			}
		};
	}
}
