/*
 * Declares what a task-generation processor must offer beyond ICustomProcessor and RelationalDAO:
 * a setter for its thread id, and a generateTasks call. generateTasks takes one view component's
 * data, returns a list of messages, and reports problems through a non-fatal or a fatal exception.
 */
package com.tordanor.vrs.wf.util.gentask;

import com.tordanor.vrs.common.biz.db.RelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ICustomProcessor;
import com.tordanor.vrs.common.util.ViewCompData;

import java.util.List;

public interface IGenTaskProcessor extends ICustomProcessor, RelationalDAO {

	/** Sets this instance's thread id. */
	public void setTid(int tid);

	/**
	 * Generates the tasks for the given view component.
	 * 
	 * @param viewCompData A view component instance containing the data to be provided to
	 * the processor.
	 * 
	 * @return A List&lt;String&gt; of messages.
	 * 
	 * @throws VermilionNonFatalException for minor or warning-level problems.
	 * @throws VermilionFatalException for serious errors.
	 */
	public List<String> generateTasks(ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException;

}
