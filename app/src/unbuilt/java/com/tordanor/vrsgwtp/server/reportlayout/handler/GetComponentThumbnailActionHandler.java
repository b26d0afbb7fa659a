/*
 * Answers client requests for a report component's thumbnail by asking the instant preview service
 * for an image and turning its reply into a URL plus pixel size. The constructor reads the image
 * format and DPI from global properties once, falling back to png and 96. execute delegates to
 * getResult, which takes tenant and user ids from the session and has createThumbnailRequest
 * decide whether session entity values or a default image are requested. It then reads the
 * returned image id and scales the size for small and default variants. Any exception becomes an
 * ERROR result, not an ActionException.
 */
package com.tordanor.vrsgwtp.server.reportlayout.handler;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.gwtplatform.dispatch.server.ExecutionContext;
import com.gwtplatform.dispatch.shared.ActionException;
import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.EntitySelectionHelper;
import com.tordanor.vrs.rg.util.ThumbnailData;
import com.tordanor.vrs.rg.util.ThumbnailRequest;
import com.tordanor.vrs3.common.ejb3.utility.WebClientEJB3ServiceLocator;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetComponentThumbnail;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetComponentThumbnailResult;
import com.tordanor.vrsgwtp.client.reportlayout.view.canvas.MUHelper;
import com.tordanor.vrsgwtp.server.common.handler.VRSAbstractActionHandler;
import com.tordanor.vrsgwtp.server.core.util.GWTCommonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GetComponentThumbnailActionHandler executes get component thumbnail actions.
 */
public class GetComponentThumbnailActionHandler extends VRSAbstractActionHandler<GetComponentThumbnail, GetComponentThumbnailResult> {
	private static Log log = LogFactory.getLog( GetComponentThumbnailActionHandler.class );
	
	// thumbnail image properties
	private static final double 			 SMALL_WIDTH_IN_PT = 76.5;

	/**
	 * Defaults kept when the global properties lack a value or hold an invalid one; the format
	 * becomes the URL's file extension and the DPI drives point-to-pixel conversion.
	 */
	private String 			 thumbnailImageFormat = "png";
	private int 			 thumbnailImageDPI = 96;
	
	@Inject
	public GetComponentThumbnailActionHandler(ServletContext servletContext, Provider<HttpServletRequest> requestProvider) {
		super(servletContext, requestProvider);
		
		// Each property is read in its own try block so a bad format does not discard a valid DPI
		// or the reverse; any exception keeps the field's default and only logs a warning.
		try {
			thumbnailImageFormat = FilePropertyManager.getProperty(1, "THUMBNAIL_IMAGE_FORMAT", "VRSGlobal.properties");
		} catch (Exception e) {
			log.warn("Invalid or missing value for THUMBNAIL_IMAGE_FORMAT in global properties. Using default of " + thumbnailImageFormat);
		}
		
		try {
			thumbnailImageDPI = VRMUtility.convertToInt(FilePropertyManager.getProperty(1, "THUMBNAIL_IMAGE_DPI", "VRSGlobal.properties"));
		} catch (Exception e) {
			log.warn("Invalid or missing value for THUMBNAIL_IMAGE_DPI in global properties. Using default of " + thumbnailImageDPI);
		}
	}

	@Override
	public GetComponentThumbnailResult execute(GetComponentThumbnail action, ExecutionContext context) throws ActionException {
		GetComponentThumbnailResult result = null;
		// Catching every exception means the client always gets a result; failures come back as
		// ERROR with false, the same as an error id from the service.
		try {
			result = getResult(action);
		} catch (Exception e) {
        	log.warn("Error getting thumbnail image: " + e.getMessage());
        	result = new GetComponentThumbnailResult(GetComponentThumbnailResult.ThumbnailResultType.ERROR, false);
		}
		
        return result;
	}

	/**
	 * Get the thumbnail result
	 * 
	 * @param action action request to get the thumbnail
	 * @return thumbnail result
	 * 
	 * @throws IOException 
	 * @throws SecurityViolationException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private GetComponentThumbnailResult getResult(GetComponentThumbnail action) throws IOException, SecurityViolationException, VermilionNonFatalException, VermilionFatalException {
		GetComponentThumbnailResult result = null;
		HttpServletRequest req = requestProvider.get();
		int tid = GWTCommonHelper.getTidFromSession(req);
		int userId = GWTCommonHelper.getUserIdFromSession(req);
		ThumbnailRequest tbRequest = createThumbnailRequest(tid, userId, req, action);
		
        ThumbnailData tbData = WebClientEJB3ServiceLocator.getInstance().getInstantPreviewService().getThumbnail(tid, tbRequest);
        // Image id 0 is handled as an error and 1 as in progress; any other value becomes the
        // image file name in the URL.
        if (tbData.getThumbnailImageId() == 0L) {
        	// error
        	result = new GetComponentThumbnailResult(GetComponentThumbnailResult.ThumbnailResultType.ERROR, false);
        } else if (tbData.getThumbnailImageId() == 1L) {
        	// in progress
        	result = new GetComponentThumbnailResult(GetComponentThumbnailResult.ThumbnailResultType.IN_PROGRESS, true);
        } else {
    		// Width and height start as the stored image size and change only in the small and
    		// default branches below.
    		int width = tbData.getWidth();
    		int height = tbData.getHeight();
    		
        	// valid id
        	String imagesHTTPPath = FilePropertyManager.getProperty(tid, "REPORTLAYOUT_IMAGES_HTTP_PATH", "/config/VRSLocal.properties").trim();
    		// A trailing slash is ensured before joining; path /images, tenant 5, image id 1234,
    		// small and default with png give /images/VRSTenantId5/1234_small_dflt.png.
    		if (!imagesHTTPPath.endsWith("/")) {
    			imagesHTTPPath += "/";
    		}
    		
    		StringBuilder imageURLBuf = new StringBuilder(imagesHTTPPath);
    		imageURLBuf.append("VRSTenantId");
    		imageURLBuf.append(tid);
    		imageURLBuf.append("/");
    		imageURLBuf.append(tbData.getThumbnailImageId());

    		if (action.isSmall()) {
    			// mark the small variant in the image name
    			imageURLBuf.append("_small");

    			width = MUHelper.pointsToPixels(SMALL_WIDTH_IN_PT, thumbnailImageDPI);
    			// Height keeps the stored aspect ratio, multiplying before dividing to limit
    			// integer truncation: stored 200 by 100 scaled to width 102 gives 100*102/200 =
    			// 51. A stored width of 0 throws ArithmeticException, which execute turns into an
    			// ERROR result.
    			height = tbData.getHeight() * width/tbData.getWidth();
    		}
    		
    		// This scaling starts from the current width, so for a small default thumbnail the two
    		// resizes chain; height is scaled by the same ratio before width is replaced.
    		if (tbData.isDefaultThumbnail() && action.getAvailableWidthInPts()>0) {
    			// mark the default variant in the image name and scale to the available width
    			imageURLBuf.append("_dflt");

    			int newWidth = MUHelper.pointsToPixels(action.getAvailableWidthInPts(), thumbnailImageDPI);
    			height = height * newWidth/width;
    			width = newWidth;
    		}

    		imageURLBuf.append(".");
    		imageURLBuf.append(thumbnailImageFormat);
    		// The service's retry-with-wait flag is passed through to the client unchanged.
    		result = new GetComponentThumbnailResult(imageURLBuf.toString(), width, height, tbData.getRetryWithWait());
        }
        
        return result;
	}

	/**
	 * Creates a thumbnail request object and initialises it with the entity selection data.
	 * 
	 * @param tid tenant id
	 * @param userId user id
	 * @param req request object containing the session data
	 * @param action action containing other thumbnail request parameters
	 * 
	 * @return thumbnail request object
	 * 
	 * @throws SecurityViolationException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private ThumbnailRequest createThumbnailRequest(int tid, int userId, HttpServletRequest req, GetComponentThumbnail action) throws SecurityViolationException, VermilionNonFatalException, VermilionFatalException {
		// set the data on the thumbnail request obj
		ThumbnailRequest tbRequest = new ThumbnailRequest();
		// These fields are copied straight from the action; the entity values and default flag
		// below are the only derived parts.
		tbRequest.setUserId(userId);
		tbRequest.setComponentId(action.getComponentId());
		tbRequest.setComponentName(action.getComponentName());
		tbRequest.setAvailableWidthInPts(action.getAvailableWidthInPts());
		tbRequest.setSmall(action.isSmall());
		// Default-only requests skip both session lookups and never set entity values here.
		if (action.isDefaultOnly()) {
			// only the default thumbnail is requested
			tbRequest.setGetDefault(true);
		} else {
			// determine the need for a set of entity values
			ArrayList<Integer> compPrevEntityIds = EntitySelectionHelper.getComponentInstantPreviewEntityIds(tid, userId, action.getComponentId());
			HashMap<Integer, Integer> defaultEntityValues = EntitySelectionHelper.getSessionEntityDefaultValues(req);
			// With no session values, a component that has preview entities asks for the default
			// image, while one with none gets an empty map and no default flag.
			if (defaultEntityValues.size()==0) {
				// no entity values in session
				tbRequest.setEntityValues(new TreeMap<Integer, Integer>());
				if (compPrevEntityIds.size()>0) {
					// no entitiy values available yet but there are entities for this component - try to get the default image
					tbRequest.setGetDefault(true);
				}
			} else {
				// use the user supplied values - if they are available for all entities in this component
				TreeMap<Integer, Integer> entityValues = new TreeMap<Integer, Integer>();
				// Only session values for this component's preview entities with a positive row id
				// are kept; component entities 3 and 7 with session values 3→12, 7→0, 9→4 give
				// {3=12}.
				for (int entityId : defaultEntityValues.keySet()) {
					if (compPrevEntityIds.contains(entityId)) {
						int entityRowId = defaultEntityValues.get(entityId);
						if (entityRowId>0) {
							entityValues.put(entityId, entityRowId);
						}
					}
				}
				
				// if all entity row ids are available - pass them along - otherwise get the default preview
				boolean componentEntitiesCovered = true;
				for (int entityId : compPrevEntityIds) {
					if (!entityValues.containsKey(entityId)) {
						componentEntitiesCovered = false;
						break;
					}
				}
				// Values are sent only when every component entity is covered; in that example
				// entity 7 is missing, so an empty map and the default flag are sent instead.
				if (componentEntitiesCovered) {
					tbRequest.setEntityValues(entityValues);
				} else {
					// empty
					tbRequest.setEntityValues(new TreeMap<Integer, Integer>());
					tbRequest.setGetDefault(true);
				}
			}
		}
		
		// set the wait flag
		tbRequest.setWait(action.isWait());
		
		return tbRequest;
	}

	/**
	 * Undo is a no-op for this action.
	 */
	@Override
	public void undo(GetComponentThumbnail action, GetComponentThumbnailResult result, ExecutionContext context) throws ActionException {
	}

	/**
	 * Identifies the action class this handler serves.
	 */
	public Class<GetComponentThumbnail> getActionType() {
		return GetComponentThumbnail.class;
	}
}
