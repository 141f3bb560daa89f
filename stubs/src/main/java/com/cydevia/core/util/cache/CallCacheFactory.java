// Stand-in for the maker's utility library (not served by any registry): caches of service calls.
package com.cydevia.core.util.cache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class CallCacheFactory {

	public interface IMethodFilter {
		boolean accept(Method method);
	}

	/**
	 * Per cache scope (the Maven session) and interface, the results by call. Weak keys let a
	 * finished session and its results be collected.
	 */
	private static final Map<Object, Map<Class<?>, Map<CallKey, Object>>> caches = new WeakHashMap<Object, Map<Class<?>, Map<CallKey, Object>>>();

	/**
	 * Accepts every method whose name is listed, all overloads alike; names the interface lacks
	 * are allowed.
	 */
	public static IMethodFilter acceptMethodNamesFilter(Class<?> iface, String[] methodNames) {
		final Set<String> names = new HashSet<String>(Arrays.asList(methodNames));
		return new IMethodFilter() {
			public boolean accept(Method method) {
				return names.contains(method.getName());
			}
		};
	}

	/**
	 * Returns a proxy of iface over target. A call that the filter accepts is answered from the
	 * cache shared by all proxies of the same scope and interface (null included) when it was made
	 * before with deeply equal arguments; other calls go to target. Exceptions are not cached,
	 * and the target's own exceptions reach the caller unwrapped. A null scope gives the proxy a
	 * cache of its own.
	 */
	public static <T> T createCallCache(Class<T> iface, final T target, final IMethodFilter filter, Object cacheScope) {
		final Map<CallKey, Object> cache = getCache(iface, cacheScope);
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (!filter.accept(method)) {
					return call(target, method, args);
				}
				CallKey key = new CallKey(method, args);
				synchronized (cache) {
					if (cache.containsKey(key)) {
						return cache.get(key);
					}
				}
				Object result = call(target, method, args);
				synchronized (cache) {
					cache.put(key, result);
				}
				return result;
			}
		};
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, handler));
	}

	private static synchronized Map<CallKey, Object> getCache(Class<?> iface, Object cacheScope) {
		if (cacheScope == null) {
			return new HashMap<CallKey, Object>();
		}
		return caches.computeIfAbsent(cacheScope, scope -> new HashMap<Class<?>, Map<CallKey, Object>>())
				.computeIfAbsent(iface, type -> new HashMap<CallKey, Object>());
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** A method with its arguments, compared deeply so that array arguments match by content. */
	private static final class CallKey {
		private final Object[] call;

		CallKey(Method method, Object[] args) {
			this.call = new Object[] {method, args};
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof CallKey && Arrays.deepEquals(call, ((CallKey) other).call);
		}

		@Override
		public int hashCode() {
			return Arrays.deepHashCode(call);
		}
	}
}
