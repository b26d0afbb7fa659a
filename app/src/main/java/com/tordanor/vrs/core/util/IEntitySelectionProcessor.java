/*
 * Declares a custom processor that is first given a tid and an EntitySelectionAPIWrapper through
 * its setters, and is then asked for sort orders and to handle the initial and updated entity
 * selections.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.util.ICustomProcessor;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;

/**
 * A custom processor interface used to:
 * a) determine the sort order of the available entity types and report relationships
 * b) process the initial and updated entity selections
 *
 */
public interface IEntitySelectionProcessor extends ICustomProcessor
{
	public void setTid(int tid);
	public void setEntitySelection(EntitySelectionAPIWrapper entitySelection);
	public int getSortOrder(int entityId, String operation, String deSelectedRelId
			, EntitySelectionValueData.EntityType entityType, EntitySelectionValueData.SelectionType selectType);
	/**
	 * Receives whether the initial update may be saved, together with the save error message.
	 */
	public void processInitialEntitySelection(boolean validUpdateToSave, String saveErrorMsg);
	public void processUpdatedEntitySelection();
}
