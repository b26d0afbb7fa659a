/*
 * Groups what describes one entity definition: its key information, a definition-role list, a
 * data-permission role list, its field definitions and a list of multi-referencing entities. Every
 * field is created empty at construction, so getters return a usable object until a setter
 * replaces it, possibly with null. Getters hand back the held objects themselves, so callers edit
 * this object's contents directly.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntityListData extends SuperData  implements Serializable{

	private EntityKeyInfoData entityInfo = new EntityKeyInfoData();
	private ViewCompListData  entityDefnRolesLD = new ViewCompListData();
	private ViewCompListData entityDataPermRolesLD = new ViewCompListData();
	private DefineFieldsListData entityFieldsLD = new DefineFieldsListData();
	/**
	 * Raw List, so element types are not checked at compile time.
	 */
	private List multiReferencingEntities = new ArrayList();

	public final EntityKeyInfoData getEntityInfo(){
		return entityInfo;
	}
	public final void setEntityInfo(EntityKeyInfoData entityKeyInfo){
		entityInfo = entityKeyInfo;
	}
	public final ViewCompListData getEntityDefnRoles(){
		return entityDefnRolesLD;
	}
	public final void setEntityDefnRoles(ViewCompListData entityDefnRolesLD){
		this.entityDefnRolesLD = entityDefnRolesLD;
	}
	public final ViewCompListData getEntityDataPermRoles(){
		return entityDataPermRolesLD;
	}
	public final void setEntityDataPermRoles(ViewCompListData entityDataPermRolesLD){
		this.entityDataPermRolesLD = entityDataPermRolesLD;
	}
	public final DefineFieldsListData getEntityFields(){
		return entityFieldsLD;
	}
	public final void setEntityFields(DefineFieldsListData entityFieldsLD){
		this.entityFieldsLD = entityFieldsLD;
	}
	public List getMultiReferencingEntities() {
		return multiReferencingEntities;
	}
	public void setMultiReferencingEntities(List multiReferencingEntities) {
		this.multiReferencingEntities = multiReferencingEntities;
	}
}
