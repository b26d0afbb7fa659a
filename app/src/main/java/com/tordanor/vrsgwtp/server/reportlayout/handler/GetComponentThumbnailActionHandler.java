/*
 * Returns the image URL and display size of a report component's thumbnail to the client. The
 * constructor reads the image format and DPI from the global properties once for each handler
 * instance. execute builds a ThumbnailRequest from the action and the session's default entity
 * selections, asks the instant preview service for the thumbnail, and turns the reply into an
 * error, in-progress or ready result. For a ready image, the URL is built from the server address,
 * the tenancy and the image id, with suffixes for the small and default variants, and the pixel
 * size is rescaled to match.
 */
package com.tordanor.vrsgwtp.server.reportlayout.handler;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.gwtplatform.dispatch.server.ExecutionContext;
import com.gwtplatform.dispatch.shared.ActionException;
import com.tordanor.vrs.common.biz.bd.CommonBD;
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

import javax.management.MalformedObjectNameException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetComponentThumbnailActionHandler extends VRSAbstractActionHandler<GetComponentThumbnail,GetComponentThumbnailResult> {
	/*
	 * Data Members
	 */
	private static Log log = LogFactory.getLog(GetComponentThumbnailActionHandler.class);
	/**
	 * Display width in points of a small thumbnail, turned into pixels with the configured DPI.
	 */
	private static final double SMALL_WIDTH_IN_PT = 76.5;
	/**
	 * These defaults stay in force when the matching global property can't be read; both are set
	 * only in the constructor.
	 */
	private String thumbnailImageFormat = "png";
	private int thumbnailImageDPI = 96;
	
	/*
	 * Constructor(s)
	 */
	@Inject
	public GetComponentThumbnailActionHandler(final ServletContext servletContext,
																				    final Provider<HttpServletRequest> requestProvider) {
		super(servletContext, requestProvider);
		
		try {
			// The format is always read for tenancy 1 and becomes the URL's file extension.
			thumbnailImageFormat = FilePropertyManager.getProperty(1, 
																					"THUMBNAIL_IMAGE_FORMAT", 
																					"VRSGlobal.properties");
		}
		catch (Exception e) {
			log.warn("Invalid or missing value for THUMBNAIL_IMAGE_FORMAT in global properties. " 
					+ "Using default of " + thumbnailImageFormat);
		}
		
		
		try {
			thumbnailImageDPI = VRMUtility.convertToInt(FilePropertyManager.getProperty(1, 
																	"THUMBNAIL_IMAGE_DPI", 
																	"VRSGlobal.properties"));
		}
		catch (Exception e) {
			log.warn("Invalid or missing value for THUMBNAIL_IMAGE_DPI in global properties. " 
					+ "Using default of " + thumbnailImageDPI);
		}
	}

	/*
	 * Public Method(s)
	 */
	@Override
	public GetComponentThumbnailResult execute(GetComponentThumbnail action, ExecutionContext context)
			throws ActionException {
		GetComponentThumbnailResult result = null;
		
		// Any exception becomes an ERROR result carrying false, the same as a zero image id.
		// execute therefore never throws, and only the message is logged, without a stack trace.
		try {
			result = getResult(action);
		}
		catch (Exception e) {
			// just log any exceptions, don't let them impact the client UI.
			log.warn("Error getting thumbnail image: " + e.getMessage());
			result = new GetComponentThumbnailResult(GetComponentThumbnailResult.ThumbnailResultType.ERROR, false);
		}
		
		return result;
	}
	
	private GetComponentThumbnailResult getResult(GetComponentThumbnail action) 
	throws IOException, SecurityViolationException, VermilionNonFatalException, 
							VermilionFatalException, MalformedObjectNameException {
		GetComponentThumbnailResult result = null;
		final HttpServletRequest req = requestProvider.get();
		int tid = GWTCommonHelper.getTidFromSession(req);
		int userId = GWTCommonHelper.getUserIdFromSession(req);
		
		ThumbnailRequest tbRequest = createThumbnailRequest(tid, userId, req, action);
			
		ThumbnailData tbData = WebClientEJB3ServiceLocator.getInstance().getInstantPreviewService().
																	getThumbnail(tid, tbRequest);
			
		// An image id of 0 marks a failed thumbnail and 1 one still being made (that result
		// carries true). Any other value is a real image id.
		if (tbData.getThumbnailImageId() == 0) {
			result = new GetComponentThumbnailResult(GetComponentThumbnailResult.ThumbnailResultType.ERROR, false);
		}
		else if (tbData.getThumbnailImageId() == 1) {
			// thumbnail generation still in progress
			result = new GetComponentThumbnailResult(GetComponentThumbnailResult.ThumbnailResultType.IN_PROGRESS, true);
		}
		else {
			int width = tbData.getWidth();
			int height = tbData.getHeight();
			// Resulting URL shape: address +
			// reportlayoutimages/pictures/VRSTenantId<tid>/<id>[_small][_dflt].<format>. For
			// example, tid 3, id 57, small and png give ...VRSTenantId3/57_small.png.
			String imagesHTTPPath = CommonBD.getServerHttpAddress() + "reportlayoutimages/pictures/";
			
			StringBuilder imageURLBuf = new StringBuilder(imagesHTTPPath);
			imageURLBuf.append("VRSTenantId");
			imageURLBuf.append(tid);
			imageURLBuf.append("/");
			imageURLBuf.append(tbData.getThumbnailImageId());
			
			if (action.isSmall()) {
				imageURLBuf.append("_small");
				// Height keeps the reported aspect ratio using integer math. For example, if the
				// small width comes out at 102 px for a 200x100 image, the height is 100*102/200 =
				// 51.
				width = MUHelper.pointsToPixels(SMALL_WIDTH_IN_PT, thumbnailImageDPI);
				height = tbData.getHeight() * width / tbData.getWidth();
			}		
			
			// This rescales from the current width, which is the small width if that step ran, so
			// the two steps compose. Multiplying before dividing keeps the truncation to a single
			// step.
			if (tbData.isDefaultThumbnail() && action.getAvailableWidthInPts() > 0) {
				int newWidth = MUHelper.pointsToPixels(action.getAvailableWidthInPts(), thumbnailImageDPI);
				height = height * newWidth / width;
				width = newWidth;
				imageURLBuf.append("_dflt");
			}
	
			imageURLBuf.append(".");
			imageURLBuf.append(thumbnailImageFormat);
			
			
			// The service's retry flag is passed through to the client unchanged.
			result = new GetComponentThumbnailResult(imageURLBuf.toString(), width, height, tbData.getRetry());			
		}
		
		return result;
	}
	
	
	/**
	 * Create Thumbnail Request
	 * 
	 * Given a thumbnail action, create a ThumbnailRequest object in order to send the request to the
	 * service façade.  If possible, it will determine the entity behavior for the specified component
	 * and set the appropriate values.
	 * 
	 * @param tid tenant id
	 * @param userId user id
	 * @param req request (to extract session)
	 * @param action the GetComponentThumbnail object from the workflow
	 * 
	 * @return a ThumbnailRequest object to be passed to the service tier
	 * @throws SecurityViolationException in certain error conditions
	 * @throws VermilionNonFatalException in certain error conditions
	 * @throws VermilionFatalException in certain error conditions
	 */
	private ThumbnailRequest createThumbnailRequest(int tid, int userId, HttpServletRequest req,
																			GetComponentThumbnail action) 
	throws SecurityViolationException, VermilionNonFatalException, VermilionFatalException {
		ThumbnailRequest tbRequest = new ThumbnailRequest();
		tbRequest.setUserId(userId);
		tbRequest.setComponentId(action.getComponentId());
		tbRequest.setComponentName(action.getComponentName());
		tbRequest.setAvailableWidthInPts(action.getAvailableWidthInPts());
		tbRequest.setSmall(action.isSmall());

		// defaultOnly skips the entity lookup entirely, so no entity values are set on the
		// request.
		if (action.isDefaultOnly()) {
			tbRequest.setGetDefault(true);
		}
		else {
			ArrayList<Integer> compPrevEntityIds = 
				EntitySelectionHelper.getComponentInstantPreviewEntityIds(tid, userId, action.getComponentId());
		
			HashMap<Integer, EntitySelectionHelper.DefaultEntityValue> defaultEntityValues = 
				EntitySelectionHelper.getSessionEntityDefaultValues(req);
			// An empty map means the session holds no default entity selections.
			if (defaultEntityValues.size() != 0) {	 // defaults have been selected
				TreeMap<Integer, Integer> entityValues = new TreeMap<Integer, Integer>();  // key=entity id, value=row id
				
				// Only defaults for entities this component previews on, with a row id above 0,
				// are kept. The TreeMap keeps them ordered by entity id.
				for (int entityId : defaultEntityValues.keySet()) {
					if (compPrevEntityIds.contains(entityId)) {
						EntitySelectionHelper.DefaultEntityValue defaultValue = defaultEntityValues.get(entityId);
						if ((defaultValue != null) && (defaultValue.getEntityRowId() > 0)) {
							entityValues.put(entityId, defaultValue.getEntityRowId());
						}
					}
				}
	
				// if we have a row for each component entity, then request the specific value.  
				// Otherwise, request the default from the server
				boolean componentEntitiesCovered = true;
				// For example, component entities [4,9] with kept defaults {4:12} leave 9
				// uncovered, so the default is requested with an empty map, while {4:12,9:30}
				// sends those rows. A component with no entities counts as covered and sends an
				// empty map without the default flag.
				for (int entityId : compPrevEntityIds) {
					if (!entityValues.containsKey(entityId)) {
						componentEntitiesCovered = false;
						break;
					}
				}
				
				if (componentEntitiesCovered) {
					tbRequest.setEntityValues(entityValues);
				}
				else {
					tbRequest.setEntityValues(new TreeMap<Integer,Integer>());
					tbRequest.setGetDefault(true);
				}
			}
			else {   // no defaults, ask for default
				// With no session defaults, a component that has no preview entities gets an empty
				// map and no default flag.
				tbRequest.setEntityValues(new TreeMap<Integer,Integer>());
				
				// we don't know at this level if default thumbnail applies to component (no entities), but
				// we know we need it if we have entities
				if (compPrevEntityIds.size() > 0) {
					tbRequest.setGetDefault(true);
				}
			}
		}
		
		return tbRequest;
	}

	/**
	 * Fetching a thumbnail changes nothing, so there is nothing to reverse.
	 */
	@Override
	public void undo(GetComponentThumbnail action,
			GetComponentThumbnailResult result, ExecutionContext context)
			throws ActionException {
		// nothing to do here
	}

	public Class<GetComponentThumbnail> getActionType() {
		return GetComponentThumbnail.class;
	}
}
