/*
 * Applies underlying-style values from a template component onto a raw component, one part at a
 * time. The preceding heading, the content and the caption each call applyULStyle with the
 * matching part of the style component. Both overloads modify raw in place and return it, and the
 * second can first load both components from the cache.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RawComponentUtility extends ComponentUtility
{
	private static Log log = LogFactory.getLog(RawComponent.class);
	
	// Constructor
	//
	public RawComponentUtility()
	{
		
	}
	
	// Replace the Underlying Style (From the Template Style) to the Template Definition where this information is not found. 
	//
	public RawComponent replaceUnderlyingStyleValuesFromStyle(RawComponent raw
			                                                   ,RawComponent rawUlS)
			                                                   throws VermilionFatalException, VermilionNonFatalException
	{			
		// Nothing is applied unless both components are given; in that case raw is returned
		// unchanged, and it may be null.
		if (raw != null && rawUlS != null)
		{
			// Preceding heading
			raw.getPrecedingHeading().applyULStyle(rawUlS.getPrecedingHeading());
			// Content
			raw.getContent().applyULStyle(rawUlS.getContent());
			// Caption
			raw.getCaption().applyULStyle( rawUlS.getCaption() );
		}
		
		return raw;
	}

	
	// Replace the Underlying Style (From the Template Style) to the Template Definition where this information is not found. 
	//
	public RawComponent replaceUnderlyingStyleValuesFromStyle(VRMCacheManager mCache, 
																RawComponent raw,
                                                                RawComponent rawUlS)
			                                                   throws VermilionFatalException, VermilionNonFatalException
	{			
		// If either argument is null, both are replaced by cache lookups, so a non-null argument
		// passed alongside a null one is discarded.
		if (raw == null || rawUlS == null)
		{			
			raw = (RawComponent) mCache.getObject("rawComponent", 14202);
			rawUlS = (RawComponent) mCache.getObject("rawComponentUnderlyingStyle", 14202);
		}		

		if (raw != null && rawUlS != null)
		{
			// Preceding heading
			raw.getPrecedingHeading().applyULStyle(rawUlS.getPrecedingHeading());
			// Content
			raw.getContent().applyULStyle(rawUlS.getContent());
			// Caption
			raw.getCaption().applyULStyle( rawUlS.getCaption() );
		}
		
		// The returned component may be the cached one rather than the caller's, or null if the
		// cache returned null.
		return raw;
	}

}
