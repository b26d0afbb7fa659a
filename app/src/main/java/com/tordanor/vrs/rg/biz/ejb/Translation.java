package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.TranslationsObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.rg.biz.data.NewTranslationData;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.biz.data.TranslationListData;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface for Translation.
 * 
 */
public interface Translation extends EJBObject {
	
	/**
	 * This method will get the translated text for each locale from the database
	 * @param tid (int): Tenant Id
	 * @param translationData (TranslationData): Object containing rowkey and instance id
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
	 * @return TranslationListData
	 */
	public TranslationListData getOutputText(int tid, TranslationData translationData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * This method will insert the translated text for each locale into the database
	 * @param tid (int): Tenant Id
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
	 * @return TranslationListData
	 */
	public TranslationListData InsertTranslationText(int tid, TranslationListData translationListData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method will return all translations and rowkeys for a given tenant in
	 * the form of a map whose key represents the rowkey.
	 * 
	 * @param tid (int): Tenant id
	 * 
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException
	 * @exception com.tordanor.vrs.common.exception.VermilionNonFatalException
	 * 
	 * @return Object Map whose key represents the rowkey and whose value represents
	 * a list of translation objects for that rowkey.
	 */
	public Map<Integer, List<NewTranslationData>> getAllTranslations(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method will return all tagged translations for a package - i.e. those
	 * rowkey translations that have been tagged as exported.
	 * 
	 * @param exportOptions (ExportOptions): Export settings
	 * 
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException
	 * @exception com.tordanor.vrs.common.exception.VermilionNonFatalException
	 * 
	 * @return VRSObjectListWrapper object whose list contains TranslationsObject objects.
	 */
	public VRSObjectListWrapper<TranslationsObject> getTaggedTranslations(ExportOptions exportOptions)
								throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method will remove all translations for the specified tenant.
	 * 
	 * @param tid (int): Tenant id 
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException
	 * @exception com.tordanor.vrs.common.exception.VermilionNonFatalException
	 * 
	 */
	public void removeAllTranslations(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
}
