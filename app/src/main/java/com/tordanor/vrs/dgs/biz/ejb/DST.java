/*
 * Defines the remote calls of the DST session bean, obtained from DSTHome.create(). They cover
 * listing and deleting DSTs; creating, modifying and reading their definitions as DSTDefnListData;
 * previewing data and managing the preview instance; and reading related entities, sort settings,
 * roles, data permissions, input RSTs and validation criteria. Most methods take the caller's
 * session id first and key a DST by int id. getTaggedDataSources uses only ExportOptions, and
 * getDSTIDForCode keys by a String code. Every call is remote and can fail with RemoteException.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoListData;
import com.tordanor.vrs.dgs.biz.data.DSTValidationCriteriaListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.ReferenceEntityListData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewPreviewDataList;
import com.tordanor.vrs.dgs.biz.data.ViewRSTData;
import com.tordanor.vrs.releasetag.util.DataSourceObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.rmi.RemoteException;

public interface DST extends javax.ejb.EJBObject 
{
      /**
       * The type string narrows which DSTs are listed, and the result uses the DST-specific
       * ViewDSTListData.
       */
      public ViewDSTListData viewDSTList(int sessionId ,String type) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	  
          /**
           * Takes the same inputs as viewDSTList plus an int entityFilter, and returns the same
           * ViewDSTListData type.
           */
          public ViewDSTListData viewDSTListWithEntityCountFiltering(int sessionId, String type, int entityFilter) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	  
	  /**
	   * Receives the DSTs to delete as a generic ViewCompListData but answers with a
	   * ViewDSTListData, so the input and output types differ.
	   */
	  public ViewDSTListData delDSTList(int sessionId ,ViewCompListData compList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	      
		  
	  /**
	   * Keyed by a DST id, while viewEntityList below is keyed by an RST id; the two int ids name
	   * different objects and are not interchangeable.
	   */
	  public ViewCompListData viewAdditionalEntityList(int sessionId ,int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
              
          public ViewCompListData viewEntityList(int sessionId ,int rstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
      	  
  		  /**
  		   * Driven by the DSTDefnListData passed in rather than by a stored id.
  		   */
  		  public ViewPreviewDataList viewPreviewList(int sessionId ,DSTDefnListData defnListData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  public DSTSortInfoListData viewDstSortListData(int sessionId ,int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		
		  public ViewCompListData viewAssignRolesList(int sessionId ,int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  public ViewCompListData viewDataPermissionsList(int sessionId ,int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	   

		  /**
		   * createDST, modifyDST and modifyDSTPreviewId each return a DSTDefnListData; read
		   * results from the returned object, because the caller's argument is not updated by the
		   * remote call.
		   */
		  public DSTDefnListData createDST(int sessionId ,DSTDefnListData defnList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  public InputRSTListData viewInputRSTList(int sessionId ,int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  public DSTDefnListData modifyDST(int sessionId ,DSTDefnListData defnList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  public DSTDefnListData modifyDSTPreviewId(int sessionId ,DSTDefnListData defnList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  /**
		   * Has the same signature and return type as viewBasicDSTDetails below; at this level the
		   * two differ only in name.
		   */
		  public DSTDefnListData viewDSTDetails(int sessionId ,int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  public DSTDefnListData viewBasicDSTDetails(int sessionId ,int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
		  public ReferenceEntityListData getReferenceEntities(int sessionId ,ViewCompListData compList) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
		  
		  public DSTValidationCriteriaListData getDstValidationCriteria(int sessionId ,int id) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
                  /**
                   * Both preview-instance methods return void, so the caller learns of a failure
                   * only through the declared exceptions.
                   */
                  public void removePreviewInstance(int sessionId, DSTDefnListData defnList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
                  
                  public void setDSTPreviewInstance(int sessionId, DSInstanceListData instList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
                  
                  /**
                   * Answers with a plain boolean from its own remote call, and nothing here ties
                   * that answer to a later delete through delDSTList.
                   */
                  public boolean isDstReferenced(int sessionId, int dstId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		  
                  /**
                   * Takes an RST's ViewRSTData and answers with a DST list.
                   */
                  public ViewDSTListData viewDefaultDSTList(int sessionId, ViewRSTData viewRSTData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
                  
                  /**
	 * 
	 * Retrieves a list of DataSources that are currently being versioned in a Release Tag object.  
	 * 
	 * @param exportOpts	controls the Release Tag object content retrieved
	 * @return a VRSObjectListWrapper containing the list of specified DataSourceObject objects
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public VRSObjectListWrapper<DataSourceObject> getTaggedDataSources(ExportOptions exportOpts) 
		throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * 
	 * Fetch a basic set of attributes for a DST matching a given DST code
	 * 
	 * @param sessionId	the session RequestParameter
	 * @param code a String
	 * @return a ViewDSTData object with basic data retrieved
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ViewDSTData getDSTIDForCode(int sessionId, String code) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

}
