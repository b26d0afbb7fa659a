/*
 * Merges two collections of task dependencies by component id. Every master entry is kept, and an
 * update entry is added only when no master entry has the same id. Elements may be
 * TaskDependencyData or TaskData, both keyed by getCompId, and any other element is skipped. Both
 * inputs are only read, and a fresh collection is returned.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WfTaskDependencyHelper {
	
	private static Log logManager =
        LogFactory.getLog(WfTaskDependencyHelper.class);
	
	/**
	 * A null collection fails with NullPointerException at iterator(). Example: a master with comp
	 * ids 1 and 2 and an update with ids 2 and 3 returns three entries, where id 2 is the master's
	 * object.
	 */
	public static Collection updateDependencies(Collection masterDependencyCollection, Collection updateDependencyCollection) {
		final String methodName = "dependenciesCollContainsDependency()";
        logManager.debug("Entering method " + methodName + ".");


        // Within one input, a repeated comp id keeps only the element seen last, since put
        // replaces the earlier value.
        HashMap masterMap = new HashMap();
        HashMap updateMap = new HashMap();

        // create hash map for master dependencies
        Iterator masterIter = masterDependencyCollection.iterator();
        while (masterIter.hasNext()) {

        	Object o = masterIter.next();

        	if (o instanceof TaskDependencyData) {

        		TaskDependencyData masterDependency = (TaskDependencyData) o;
        		int masterCompId = masterDependency.getCompId();

        		masterMap.put(new Integer(masterCompId),masterDependency);
        	} else if (o instanceof TaskData) {

        		TaskData masterTask = (TaskData) o;
        		int masterCompId = masterTask.getCompId();

        		masterMap.put(new Integer(masterCompId),masterTask);

        	}


        }

        int updateCompId = 0;
        // create hash map for update dependencies
        Iterator updateIter = updateDependencyCollection.iterator();
        while (updateIter.hasNext()) {

        	Object o = updateIter.next();

        	if (o instanceof TaskDependencyData) {

        		TaskDependencyData updateDependency = (TaskDependencyData) o;
        		updateCompId = updateDependency.getCompId();

        		updateMap.put(new Integer(updateCompId),updateDependency);

        	} else if (o instanceof TaskData) {

        		TaskData updateTask = (TaskData) o;
        		updateCompId = updateTask.getCompId();

        		updateMap.put(new Integer(updateCompId),updateTask);

        	}

        }

		// compare update dependencies with master dependencies and add any new dependencies in to master collection
		// put update keys into a set
		Set updateKeys = updateMap.keySet();
		// put update key set into an iterator
		Iterator updateKeysIter = updateKeys.iterator();
		// iterate through update keys
		while (updateKeysIter.hasNext()) {
			Integer updatekey = (Integer) updateKeysIter.next();

			// check update key against master map keys
			if (!masterMap.containsKey(updatekey)) {
				// if update key is not in master key set then add to master key set
				masterMap.put(updatekey, updateMap.get(updatekey));
			}

		}

		logManager.debug("Entering method " + methodName + ".");



		// The values come in HashMap order, not in the order of either input.
		return masterMap.values();

	}


}
