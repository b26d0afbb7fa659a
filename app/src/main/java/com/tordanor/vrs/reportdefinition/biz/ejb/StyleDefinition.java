/*
 * Remote EJB interface for the style definition session bean. It lets clients read, list, create,
 * update and delete styles, list style groups and roles, check a preview's status by process key,
 * fetch the generated preview's file path, fetch styles carrying a release tag, and list
 * substitution entities. A client gets it from StyleDefinitionHome.create(), and every call then
 * crosses RMI. Each method therefore declares RemoteException for transport failures, alongside
 * VermilionNonFatalException and VermilionFatalException. Every method except getTaggedStyles
 * takes tid first; getTaggedStyles carries its selection in ExportOptions instead.
 * createStyleDetails and updateStyleDetails hand back a StyleDefnInfoListData, while
 * deleteStyleDetails takes a StyleDefnListData and returns nothing.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.StyleObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupListData;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface for the Style definition session EJB.
 */
public interface StyleDefinition extends EJBObject {
	
	/*Style related methods*/
	/**
	 * Service to view the detailed data definitions associated with the Style 
	 * @param int tid
	 * @param int iStyleID
	 * @param boolean decompressBlob
	 * @return StyleDefnInfoListData details 
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public StyleDefnInfoListData getStyleDetails(int tid, int iStyleID, boolean decompressBlob) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to retrieve the List of Styles 
	 * @param int tid
	 * @param String strUserID
	 * @return ArrayList<StyleDefnViewData> Style Details 
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ArrayList<StyleDefnViewData> getStyleListDetails(int tid, String strUserID) throws RemoteException, VermilionNonFatalException, VermilionFatalException; 
	
	/**
	 * Service to create associated object of type Style in the VRS Database
	 * @param int tid
	 * @param StyleDefnInfoListData details
	 * @return StyleDefnInfoListData details
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public StyleDefnInfoListData createStyleDetails(int tid, StyleDefnInfoListData details) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to update associated object of type Style in the VRS Database.
	 * @param int tid
	 * @param StyleDefnInfoListData details
	 * @return StyleDefnInfoListData details
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public StyleDefnInfoListData updateStyleDetails(int tid, StyleDefnInfoListData details) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to delete associated list of Styles in the VRS Database.
	 * @param int tid
	 * @param StyleDefnListData details
	 * @return void
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void deleteStyleDetails(int tid, StyleDefnListData details) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to retrieve List of Style groups.
	 * @param int tid
	 * @return StyleGroupListData details
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public StyleGroupListData getStyleGroupList(int tid) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/*Security related method */
	/**
	 * Service to retrieve List of Roles from the VRS Database.
	 * @param int tid
	 * @param String sSearchKey
	 * @return ViewCompListData details
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ViewCompListData getRolesList(int tid , String sSearchKey) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/* Methods related to Previews */
	/**
	 * This method is to get the status of the preview report<br>
	 * @param int tid
	 * @param String sProcessKey
	 * @return String jobStatus
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public String getPreviewStatus( int tid, String sProcessKey ) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * This function get the path of the file ( Preview report )<br> 
	 * This returns the file name with complete path of the preview generated.
	 * @param int tid
	 * @param ViewCompData  component
	 * @return String sFileName 
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public String getPreviewFileName( int tid, ViewCompData component ) throws RemoteException, VermilionNonFatalException, VermilionFatalException; 
	
	/* ***************************************************************************************************************************
	 * 	Release and tag management util methods
	 * *************************************************************************************************************************** */	
	/**
	 * Service to fetching the Style details tagged with a tag 
	 * @param ExportOptions exportOptions
	 * @return VRSObjectListWrapper<StyleObject> listTaggedStyles 
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public VRSObjectListWrapper<StyleObject> getTaggedStyles ( ExportOptions exportOptions ) 
								throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * The only method here without its own Javadoc: it returns the SubstitutionEntityData objects
	 * for iProgramID under tid as a plain List, where the other list calls use ArrayList or a
	 * wrapper type. Its throws clause names the same three exceptions in a different order, which
	 * changes nothing for callers. Because it is a remote method, the list arrives at the client
	 * as a serialized copy, so changing it on the client side leaves the server's data untouched.
	 */
	public List<SubstitutionEntityData> getSubstitutionEntities(int tid,int iProgramID) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
}
