/*
 * Gives entity selection processors a base that reaches the current selection only through a
 * wrapper object injected with setEntitySelection, alongside a tid injected with setTid. Every
 * protected accessor and mutator forwards straight to that wrapper, so both setters must run
 * before any processing method is called. Subclasses supply a name, a sort order computed from the
 * entity's tid, resource type, name, entity type and selection type, and the two processing
 * callbacks for the initial and the updated selection.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;

import java.util.Collection;
import java.util.Map;

/**
 * Abstract class to define the methods required to extend the system
 * provided entity selection processing functionality.
 */
public abstract class AbstractEntitySelectionProcessor implements IEntitySelectionProcessor {

    /**
     * Shared target of every delegating method below; while it is still null, any of them throws a
     * NullPointerException.
     */
    private EntitySelectionAPIWrapper entitySelection;
    /**
     * Left protected so subclasses can read the tid passed to setTid directly, without an
     * accessor.
     */
    protected int tid;

	/**
	 * Final, like the other setter, so subclasses cannot change how the injected values are
	 * stored.
	 */
	public final void setTid(int tid) {
		this.tid = tid;
	}

	/**
	 * Must be called before any of the delegating methods, because none of them checks for a
	 * missing wrapper.
	 */
	public final void setEntitySelection(EntitySelectionAPIWrapper entitySelection) {
		this.entitySelection = entitySelection;
	}

    /**
     * This and the next accessor take no entity code and declare no EntitySelectionException,
     * unlike the per-entity lookups below.
     */
    protected final Collection<String> getSelectionEntityCodes() {
        return entitySelection.getSelectionEntityCodes();
    }

    protected final Map<String, String> getSelectionEntityCodesAndNames() {
        return entitySelection.getSelectionEntityCodesAndNames();
    }

    protected final EntitySelectionValueData.EntityType getSelectionEntityType(String entityCode) throws EntitySelectionException {
        return entitySelection.getSelectionEntityType(entityCode);
    }

    /**
     * The only per-entity query that is public, so code outside subclasses can also read an
     * entity's selection type through a processor.
     */
    public final EntitySelectionValueData.SelectionType getSelectionEntitySelectionType(String entityCode) throws EntitySelectionException {
        return entitySelection.getSelectionEntitySelectionType(entityCode);
    }

    protected final boolean isSelectionEntitySaveTypeInValue(String entityCode) throws EntitySelectionException {
        return entitySelection.isSelectionEntitySaveTypeInValue(entityCode);
    }

    protected final String getSelectionEntityCurrentValue(String entityCode) throws EntitySelectionException {
        return entitySelection.getSelectionEntityCurrentValue(entityCode);
    }

    protected final int getSelectionEntityCurrentRowId(String entityCode) throws EntitySelectionException {
        return entitySelection.getSelectionEntityCurrentRowId(entityCode);
    }

    protected final Map<Integer, String> getSelectionEntityRowValueData(String entityCode) throws EntitySelectionException {
        return entitySelection.getSelectionEntityRowValueData(entityCode);
    }

    protected final boolean isUpdatedByUser(String entityCode) throws EntitySelectionException {
        return entitySelection.isUpdatedByUser(entityCode);
    }

    protected final boolean isChangedByProcessor(String entityCode) throws EntitySelectionException {
        return entitySelection.isChangedByProcessor(entityCode);
    }

    /**
     * The setters from here down change the selection through the wrapper; whatever they throw
     * reaches the caller unchanged.
     */
    protected final void setEntityRowId(String entityCode, int newEntityRowId) throws EntitySelectionException {
        entitySelection.setEntityRowId(entityCode, newEntityRowId);
    }

    protected final void setEntityValue(String entityCode, String newEntityValue) throws EntitySelectionException {
        entitySelection.setEntityValue(entityCode, newEntityValue);
    }

    protected final void setEntityHidden(String entityCode, boolean isHidden) throws EntitySelectionException {
        entitySelection.setEntityHidden(entityCode, isHidden);
    }

    protected final void setEntityReadonly(String entityCode, boolean isReadonly) throws EntitySelectionException {
        entitySelection.setEntityReadonly(entityCode, isReadonly);
    }

    /**
     * Takes no entity code; like every other call here, it is forwarded to the wrapper untouched.
     */
    protected final void setUpdateProcessingRequired() {
        entitySelection.setUpdateProcessingRequired();
    }

    /**
    * Get the entity selection processor name.
    * @return the name
    */
    public abstract String getName();

    /**
    * Get the entity selection processing sequence.
    * @param tid
    * @param resourceTypeCode
    * @param entityName
    * @param entityType
    * @param selectionType
    * @return the processing sequence
    */
    public abstract int getSortOrder(int tid, String resourceTypeCode, String entityName,
		EntitySelectionValueData.EntityType entityType, EntitySelectionValueData.SelectionType selectionType);

    /**
    * Process the initial entity selection.
    * @param isInitial when true the initial entity selection is being processed otherwise the
    * startup entity selection is being processed
    * @param event the event source of the processing
    */
    public abstract void processInitialEntitySelection(boolean isInitial, String event);

    /**
    * Process the updated entity selection.
    */
    public abstract void processUpdatedEntitySelection();

}
