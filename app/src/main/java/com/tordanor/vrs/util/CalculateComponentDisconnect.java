/*
 * Command-line tool that recomputes a stored disconnect state for every component returned by
 * getAllDefaultComponents, for one tenancy or for all tenants when the first argument is ALL.
 * validateArgs fills the static tenancyCode and overwrite fields that main and
 * calculateComponentDisconnectState then read, so validation must run first. For each component an
 * existing non-zero state is kept unless overwrite is set; otherwise the remote component
 * definition service is asked to update it.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;

import java.util.List;

public class CalculateComponentDisconnect
{
	/**
	 * Both fields are set only by validateArgs; overwrite stays false when no second argument is
	 * passed.
	 */
	static String tenancyCode;
	static boolean overwrite;
	
	public static void main(String[] args)
	{
		try
		{
			if ( validateArgs( args ) )
			{
				// ALL in any letter case selects every tenant listed for tenancy 1; any other code
				// is resolved to a single tenancy id.
				if ( tenancyCode.equalsIgnoreCase( "all" ))
				{
                    ViewCompListData tenancyListData = CommonBD.getVRSTenants(1);
                    for (ViewCompData tenancyData : tenancyListData.getComponents())
                    {
						System.out.println("Calculating component disconnect states for tenancy "+ tenancyData.getCompName());
						calculateComponentDisconnectState( tenancyData.getCompId() );
					}                    
				}
				else
				{
					System.out.println("Calculating component disconnect states for tenancy "+ tenancyCode);
					calculateComponentDisconnectState( CommonBD.getTenancyId(tenancyCode) );
				}	
			}
		}
		catch (Exception e)
		{
            e.printStackTrace();
			String err = "CalculateComponentDisconnect aborted due to error: [" + e.getMessage() + "]";
			System.out.println( err );
		}
	}
	
	private static void calculateComponentDisconnectState(int tid) throws VermilionFatalException, VermilionNonFatalException
	{
		System.out.println(VRMUtility.getTenancyPrefix(tid)+"Getting list of components for tenancy");
		
		List<ComponentDefinitionDTO> components = RemoteEJB3ServiceLocator.getInstance().getComponentDefinitionService().getAllDefaultComponents(tid, true);
		int componentCount = components.size();
		System.out.println(VRMUtility.getTenancyPrefix(tid)+"Starting disconnect state calculation for "+componentCount+" components");
		int componentIdx = 0;
		// componentIdx counts every component seen, generationIdx only those sent for
		// recalculation; the closing summary reports generationIdx.
		int generationIdx = 0;
		for (ComponentDefinitionDTO component : components)
		{
			componentIdx ++;
			
			// Get Component properites to generate
    		long componentId = component.getComponentDefinitionId();
    		// Only changes the wording of the progress lines, not which components are processed.
    		String componentType = component.getDefaultFlag() ? "component definition" : "report component";
			Long disconnectState = component.getDisconnectState();
			// Example: state 5 with overwrite false is left alone; state 5 with overwrite true, or
			// a null or 0 state either way, is recalculated.
			if ( !overwrite && (disconnectState != null) && (disconnectState != 0) )
			{
				System.out.println(VRMUtility.getTenancyPrefix(tid) + "Disconnect state already set on "+ componentType +" " + componentIdx + " of " + componentCount + ": " + component.getComponentName() );
			}
			else
			{
				// Inside the update branch this only picks the message: a non-zero state means an
				// existing value is being replaced.
				if ( (disconnectState != null) && (disconnectState != 0) )
				{
					System.out.println(VRMUtility.getTenancyPrefix(tid) + "Calculating new disconnect state for "+ componentType +" " + componentIdx + " of " + componentCount + ": " + component.getComponentName() );
				}
				else
				{
					System.out.println(VRMUtility.getTenancyPrefix(tid) + "Calculating initial disconnect state for "+ componentType +" " + componentIdx + " of " + componentCount + ": " + component.getComponentName() );
				}
				generationIdx ++;
				// The update request carries only the component id, as a decimal string, inside a
				// fresh CompDefnData wrapper.
				CompDefnInfoListData mCompInfoLD = new CompDefnInfoListData();
				CompDefnData compDefnData = new CompDefnData();
				compDefnData.setStrCompDefnID(Long.toString(componentId));
				mCompInfoLD.setMCompDefnData(compDefnData);
				// Each component is a separate remote call; a thrown error stops the remaining
				// components of this tenancy.
				RemoteEJB3ServiceLocator.getInstance().getComponentDefinitionService().updateComponentDisconnectState(tid, mCompInfoLD, false);
			}
		}
		System.out.println("Disconnect states calculated and updated for "+generationIdx+" components.");
		System.out.println("Please review server log output for details");
	}
	
    private static boolean validateArgs (String[] args)
    {
        // Exactly one or two arguments are accepted; otherwise usage is printed and main does
        // nothing further.
        if ( (args.length < 1) || (args.length > 2) )
        {
            System.out.println( "Invalid number of arguments." );
            System.out.println( "Command Syntax: java CalculateComponentDisconnect <TENANCY_CODE>  { <overwrite> } " );
			System.out.println( "Where tenancy code may be ALL and overwrite defaults to Y" );
            return false;
        }

		tenancyCode = args[0];
		if ( args.length > 1 )
		{
			// Only a second argument changes overwrite; its text is interpreted by
			// VRMUtility.convertToBoolean.
			overwrite = VRMUtility.convertToBoolean( args[1] );
		}
		
        return true;
    }
}
