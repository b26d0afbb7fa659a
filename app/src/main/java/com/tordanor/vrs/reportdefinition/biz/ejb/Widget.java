package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * 
 * Remote interface for the Widget session EJB
 *
 */

public interface Widget extends EJBObject {
	
	/**
	 * Service to retrieve details pertaining to a Widget.
	 * @param int tid
	 * @param String strWidgetID
	 * @return WidgetData details
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public WidgetData getWidgetDetails(int tid, String strWidgetID) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to create details pertaining to a Widget in the VRS Database.
	 * @param int tid
	 * @param WidgetData widget
	 * @return void
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createWidgetDetails(int tid, WidgetData widget) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to update details pertaining to a Widget in the VRS Database.
	 * @param int tid
	 * @param WidgetData widget
	 * @return  void
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void updateWidgetDetails(int tid, WidgetData widget) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	

	/**
	 * Service to delete details pertaining to a list of Widgets in the VRS Database.
	 * @param int tid
	 * @param WidgetInfoListData widgets
	 * @return void
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void deleteWidgetDetails(int tid, WidgetInfoListData widgets) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to retrieve the list of Widgets from the VRS Database. 
	 * @param int tid
	 * @return WidgetInfoListData widgetsInfo
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public WidgetInfoListData getWidgetList(int tid) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Service to get the component name for widget.
	 * @param int tid
	 * @param String strWidgetID
	 * @return String Component Name E.g. Text 
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public String getWidgetType(int tid, String strWidgetID) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	
	/**
	 * Service to get the component properties for widget
	 */
	public WidgetInfoData getWidgetCompProperties(int iTid, String strStyleID) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * Service to get the id of the base widget for a widget
	 */
	public int getBaseWidgetId (int tid, int iWidgetID) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

}
