/*
 * A pool of objects made by an RGFactory: the constructor has the factory create the given number
 * of objects and keeps them.
 */
package com.tordanor.vrs.rg.util;

import java.util.ArrayList;
import java.util.List;

public class RGThreadPool {
	private final List<Object> pooledObjects;

	public RGThreadPool(int poolSize, RGFactory factory) throws RGThreadPoolException {
		this.pooledObjects = new ArrayList<Object>(poolSize);
		for (int i = 0; i < poolSize; i++) {
			pooledObjects.add(factory.create());
		}
	}
}
