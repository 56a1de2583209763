/*
 * A Guice scope that caches each key's instance in the scopedObjects of the FragmentRecord from
 * the injected provider, and fails with OutOfScopeException when there is no record.
 */
package com.cylavel.common.android.context;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Scope;
import com.google.inject.Scopes;

import javax.inject.Inject;
import javax.inject.Provider;

public class FragmentScope implements Scope {
	@Inject private Provider<FragmentRecord> recordProvider;

	@Override
	public <T> com.google.inject.Provider<T> scope(final Key<T> key, final com.google.inject.Provider<T> unscoped) {
		return new com.google.inject.Provider<T>() {
			@Override
			public T get() {
				FragmentRecord record = recordProvider.get();
				if(record == null)
					throw new OutOfScopeException("Cannot access " + key + " outside of a scoping block");
				@SuppressWarnings("unchecked")
				T ret = (T) record.scopedObjects.get(key);
				// A cached null is returned as is; circular proxies are not cached.
				if(ret == null && !record.scopedObjects.containsKey(key)) {
					ret = unscoped.get();
					if(!Scopes.isCircularProxy(ret))
						record.scopedObjects.put(key, ret);
				}
				return ret;
			}
		};
	}
}
