package com.pelvatec.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Pool for resources that may be useful to reuse between disassociated classes.
 * The resource pool maintains resources so they are available for future use.
 * 
 * 
 * @param <T>
 */
public final class ResourcePool<T extends ResourcePool.Resource> {
	// The default maximum number to store
	private static final int DEFAULT_MAX_COUNT = 128;

	// The ID counter for the resource pool
	private int idCounter = 0;
	// The max number of elements to store in here
	private final int maxCount;
	// The current resources in the queue; use a hashmap to stop duplicates
	private Map<Integer, T> resources = new HashMap<Integer, T>();
	// The resource type this pool is built around
	private final Class<T> resourceType;

	/**
	 * Create a new resource pool for the given resource
	 * 
	 * @param resource
	 *            The resource class for the pool. This exists to ensure
	 *            typing on the inserts and to create new resources.
	 */
	public ResourcePool(Class<T> resource) {
		this(resource, DEFAULT_MAX_COUNT);
	}

	/**
	 * Create a new resource pool for the given resource
	 * 
	 * @param resource
	 *            The resource class for the pool. This exists to ensure
	 *            typing on the inserts and to create new resources.
	 * @param maxStored
	 *            The maximum number of resources that this pool is willing to
	 *            maintain
	 */
	public ResourcePool(Class<T> resource, int maxStored) {
		this.maxCount = maxStored;
		this.resourceType = resource;
	}

	/**
	 * Gets the next id available
	 * 
	 * @return
	 */
	private synchronized int getNextId() {
		// Called from every Resource constructor, so ids are unique within one pool and can key
		// the map; each pool counts from zero on its own.
		return idCounter++;
	}

	/**
	 * Take a resource for use; this may be a previously used resource or a new
	 * resource
	 */
	public final synchronized T take() {
		try {
			// Grab the first resource if possible
			if( resources.isEmpty() ) {
				// An empty pool builds a fresh resource, which needs a constructor taking a single
				// ResourcePool.
				T r = getNewResource();
				r.onTake();
				return r;
			}
			// Takes whichever entry the HashMap yields first, so returned resources come back in
			// no set order. Removing and then returning at once means the iteration never advances
			// past the removal.
			for( Integer i : resources.keySet() ) {
				T r = resources.remove(i);
				r.onTake();
				return r;
			}
		}
		// Just throw runtime exceptions on any reflective errors; resources
		// should have a constructor taking the pool.
		catch( Exception e ) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException("Resource not found.");
	}

	/**
	 * Create a new resource instance by calling on the given class constructor
	 * 
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 */
	@SuppressWarnings("unchecked")
	protected T getNewResource() throws SecurityException, NoSuchMethodException, IllegalArgumentException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// The constructor is matched by the exact parameter type ResourcePool; setAccessible lets
		// a private or protected constructor be used.
		Constructor<?> constructor = resourceType.getDeclaredConstructor(ResourcePool.class);
		constructor.setAccessible(true);
		return (T) constructor.newInstance(this);
	}

	/**
	 * Give a resource to the pool
	 */
	public final synchronized void give(T object) {
		// Only the pool that created a resource may take it back.
		if( ((Resource) object).resourcePool != this ) {
			throw new IllegalArgumentException("Resource cannot be returned to a different pool.");
		}

		// Do not put too many elements in here or allow multiples of the same
		// object
		if( resources.containsKey(object.id) ) {
			// Returning a resource that is already pooled does nothing, and onGive is not called a
			// second time.
			return;
		}
		else if( resources.size() < maxCount ) {
			resources.put(object.id, object);
			object.onGive();
		}
	}

	/**
	 * Base class for resources managed by a {@link ResourcePool}. Each resource
	 * is identified by an id assigned by its pool and can only be returned to
	 * that pool.
	 */
	public static abstract class Resource {
		protected int id;
		private ResourcePool<? extends Resource> resourcePool;

		/**
		 * The id is drawn here, so every resource built consumes one id from its pool whether or
		 * not it is ever given back.
		 */
		protected Resource(ResourcePool<? extends Resource> resourcePool) {
			this.resourcePool = resourcePool;
			this.id = resourcePool.getNextId();
		}

		/**
		 * Give this resource back to its pool
		 */
		@SuppressWarnings("unchecked")
		public final void give() {
			((ResourcePool<Resource>) resourcePool).give(this);
		}

		/**
		 * When the resource is taken for use from the pool; this does nothing
		 * by default
		 */
		public void onTake() {
		}

		/**
		 * When the resource is given back to the resource pool; this does
		 * nothing by default
		 */
		public void onGive() {
		}
	}
}
