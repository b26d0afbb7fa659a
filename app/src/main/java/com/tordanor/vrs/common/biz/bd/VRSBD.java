/*
 * Gets a remote EJB object for a caller-supplied name and home interface class. It asks
 * ServiceLocator for the home, then matches the home against a fixed list of known home types and
 * calls that type's no-argument create(). If the lookup or create() fails with a RemoteException,
 * the whole lookup and create run once more, this time through ServiceLocator.newInstance()
 * instead of getInstance(). RemoteException, CreateException and ServiceLocatorException are
 * logged and rethrown as VermilionFatalException, each with its own numeric code. Subclasses reach
 * this through the protected two-argument getRemote and cast the EJBObject it returns.
 */
package com.tordanor.vrs.common.biz.bd;

import com.tordanor.vrs.common.biz.ejb.CommonEJBHome;
import com.tordanor.vrs.common.exception.ServiceLocatorException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.core.biz.ejb.AuditHome;
import com.tordanor.vrs.core.biz.ejb.EntityHome;
import com.tordanor.vrs.core.biz.ejb.ExcelVRSDataHome;
import com.tordanor.vrs.core.biz.ejb.FileManagerHome;
import com.tordanor.vrs.core.biz.ejb.RoleHome;
import com.tordanor.vrs.core.biz.ejb.UserHome;
import com.tordanor.vrs.dgs.biz.ejb.ConnectorHome;
import com.tordanor.vrs.dgs.biz.ejb.DSTHome;
import com.tordanor.vrs.dgs.biz.ejb.InternalDataHome;
import com.tordanor.vrs.dgs.biz.ejb.RSTHome;
import com.tordanor.vrs.dgs.biz.ejb.ViewDataHome;
import com.tordanor.vrs.releasetag.biz.ejb.ExpImpHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.ComponentDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.StyleDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.WidgetHome;
import com.tordanor.vrs.rg.biz.ejb.MailUserHome;
import com.tordanor.vrs.rg.biz.ejb.NewReportGenerationDataXMLHome;
import com.tordanor.vrs.rg.biz.ejb.ReportFTPHome;
import com.tordanor.vrs.rg.biz.ejb.RgHome;
import com.tordanor.vrs.rg.biz.ejb.TranslationHome;
import com.tordanor.vrs.webservices.biz.ejb.WebServicesHome;
import com.tordanor.vrs.wf.biz.ejb.ObligationsHome;
import com.tordanor.vrs.wf.biz.ejb.ScheduleDefnHome;
import com.tordanor.vrs.wf.biz.ejb.ScheduleHome;
import com.tordanor.vrs.wf.biz.ejb.TaskHome;
import com.tordanor.vrs.wf.biz.ejb.WFEngineHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state; everything is static, so subclasses share the one logger and the lookup
 * logic.
 */
public abstract class VRSBD {
	private static Log logManager 	= LogFactory.getLog(VRSBD.class);
	
	/**
	 * Overloaded method for getting the remote object of any entity bean
	 * @param strName the name with which the bean is declared in the deployment descriptor 
	 * @param mClass class name of the home interface
	 * @return EJBObject 
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	protected static final EJBObject getRemote(String strName,Class mClass) throws VermilionNonFatalException,VermilionFatalException {
		// Starts with isRetry false, so the first attempt uses ServiceLocator.getInstance() and a
		// RemoteException may still earn one retry.
		return getRemote(strName, mClass, false);
	}
	
	/**
	 * Method for getting the remote object of any entity bean
	 * @param strName the name with which the bean is declared in the deployment descriptor
	 * @param mClass class name of the home interface
	 * @param isRetry flag that indicates a recursive call.  If true, the last looped call is made.
	 *        If false, this method is called recursively once.
	 * @return EJBObject 
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
    private static final EJBObject getRemote(String strName,Class mClass, boolean isRetry) throws VermilionNonFatalException,VermilionFatalException {
        // Stays null when the home matches none of the listed types, so the caller can get null
        // back with no exception.
        EJBObject remote = null;
        try {
            EJBHome home = null;
            try {
	            // On the retry the home comes from ServiceLocator.newInstance() rather than
	            // getInstance(), so the second attempt does not go through the same getInstance()
	            // path that just failed.
	            if(isRetry){
	            	home = ServiceLocator.newInstance().getHome(strName, mClass);
	            }else{
	            	home = ServiceLocator.getInstance().getHome(strName, mClass);
	            }
                // The first matching instanceof branch wins. A home type added to the application
                // must get its own branch here, or this method returns null for it.
                if (home instanceof AuditHome) {
                    remote = ((AuditHome) home).create();
                } else if (home instanceof CommonEJBHome) {
                    remote = ((CommonEJBHome) home).create();
                } else if (home instanceof ComponentDefinitionHome) {
                    remote = ((ComponentDefinitionHome) home).create();
                } else if (home instanceof ConnectorHome) {
                    remote = ((ConnectorHome) home).create();
                } else if (home instanceof DSTHome) {
                    remote = ((DSTHome) home).create();
                } else if (home instanceof EntityHome) {
                    remote = ((EntityHome) home).create();
                } else if (home instanceof ExpImpHome) {
                    remote = ((ExpImpHome) home).create();
                } else if (home instanceof FileManagerHome) {
                    remote = ((FileManagerHome) home).create();
                } else if (home instanceof InternalDataHome) {
                    remote = ((InternalDataHome) home).create();
                } else if (home instanceof MailUserHome) {
                    remote = ((MailUserHome) home).create();
                } else if (home instanceof NewReportGenerationDataXMLHome) {
                    remote = ((NewReportGenerationDataXMLHome) home).create();
                } else if (home instanceof ObligationsHome) {
                    remote = ((ObligationsHome) home).create();
                } else if (home instanceof ReportDefinitionHome) {
                    remote = ((ReportDefinitionHome) home).create();
                } else if (home instanceof ReportFTPHome) {
                    remote = ((ReportFTPHome) home).create();
                } else if (home instanceof RgHome) {
                    remote = ((RgHome) home).create();
                } else if (home instanceof RoleHome) {
                    remote = ((RoleHome) home).create();
                } else if (home instanceof RSTHome) {
                    remote = ((RSTHome) home).create();
                } else if (home instanceof ScheduleDefnHome) {
                    remote = ((ScheduleDefnHome) home).create();
                } else if (home instanceof ScheduleHome) {
                    remote = ((ScheduleHome) home).create();
                } else if (home instanceof StyleDefinitionHome) {
                    remote = ((StyleDefinitionHome) home).create();
                } else if (home instanceof TaskHome) {
                    remote = ((TaskHome) home).create();
                } else if (home instanceof TranslationHome) {
                    remote = ((TranslationHome) home).create();
                } else if (home instanceof UserHome) {
                    remote = ((UserHome) home).create();
                } else if (home instanceof ViewDataHome) {
                    remote = ((ViewDataHome) home).create();
                } else if (home instanceof WebServicesHome) {
                    remote = ((WebServicesHome) home).create();
                } else if (home instanceof WFEngineHome) {
                    remote = ((WFEngineHome) home).create();
                } else if (home instanceof WidgetHome) {
                    remote = ((WidgetHome) home).create();
                } else if (home instanceof ExcelVRSDataHome) {
                    remote = ((ExcelVRSDataHome) home).create();
                }
            }catch(RemoteException e) {
            	if(isRetry){
            		// In the nested call this rethrow is caught by that call's own outer handler
            		// and wrapped as VermilionFatalException 8001. The first call then lets that
            		// exception pass out, since it is not a RemoteException.
            		throw e;
            	}
            	// Example: the first create() throws RemoteException, so this call runs with
            	// isRetry true. If that lookup succeeds, its remote is returned as if nothing had
            	// failed.
            	remote = getRemote(strName, mClass, true);
            }
        } catch (RemoteException e) {
            logManager.error("RemoteException in getRemote()", e);
            // Error codes by cause: 8001 for RemoteException, 10 for CreateException, 16001 for
            // ServiceLocatorException. The cause's message is appended to the text.
            throw new VermilionFatalException("RemoteException in getRemote()."+e.getMessage(), 8001);
        } catch(CreateException e){
        	logManager.error("CreateException in getRemote()", e);
        	throw new VermilionFatalException("CreateException in getRemote()."+e.getMessage(), 10);
        } catch (ServiceLocatorException e) {
            logManager.error("ServiceLocatorException in getRemote()");
            throw new VermilionFatalException("ServiceLocatorException in getRemote()."+e.getMessage(), 16001);
        }
        return remote;
    }
}
