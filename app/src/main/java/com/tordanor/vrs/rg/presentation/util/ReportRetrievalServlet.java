/*
 * Serves generated report files from a tenancy's storage directory over HTTP. GET takes the file
 * name from the path info with the tenancy part removed, POST takes it from a hidden form field,
 * and both pass it to getFile. getFile admits either a signed-in user with report permission or an
 * anonymous host on the tenancy's allowed list. It then builds the directory from the root path,
 * the tenancy prefix and a generated-file property, and rejects names that leave that directory.
 * Finally it loads the bytes through CoreBD and streams them as inline content or as an
 * attachment, and every failure ends in doHTMLError's 404 HTML page.
 */
package com.tordanor.vrs.rg.presentation.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.FileManagerData;
import com.tordanor.vrs.rg.util.FileNameHelper;
import com.tordanor.vrs.util.PermissionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportRetrievalServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;		   // Serializable classes require this.
	private Log               log              = LogFactory.getLog(ReportRetrievalServlet.class);

	/**
	 * Nothing is set up per servlet; configuration is read on each request, keyed by the tenancy
	 * id.
	 */
	public void init()
	{
	}

	/******************************************
	 ************* GET Request ****************
	 ******************************************/
	public void doGet( HttpServletRequest request, HttpServletResponse response )
	throws ServletException, IOException {
		// The tenancy part is removed from the path info, so the name is relative to the tenancy's
		// generated directory; a leading slash that remains is stripped in getFile.
		getFile( request, response, VRMWebUtility.removeTenancyFromPath( request.getPathInfo( ) ) );
	}

	/******************************************
	 ************* POST Request ***************
	 ******************************************/
	public void doPost( HttpServletRequest request, HttpServletResponse response )
	throws ServletException, IOException {
		String hdnFileName = request.getParameter( "hdnReportFileName" );

		// The report file name takes precedence; the preview name is used only when the report
		// field is absent or blank.
		if ( hdnFileName == null || hdnFileName.trim( ).length( ) == 0 )
			hdnFileName = request.getParameter( "hdnPreviewFileName" );
		getFile( request, response, hdnFileName );
	}

	/**
	 * Writes the requested report file to the response.
	 * If the file cannot be served, writes an error page instead.
	 */
	private void getFile( HttpServletRequest request,
	                      HttpServletResponse response,
	                      String              strFile )
	throws ServletException, IOException
	{
		//----------------------------------------------------------
		// Strip leading slash
		//----------------------------------------------------------
		if ( strFile != null && strFile.startsWith( "/" ) )
			strFile = strFile.substring( 1 );

		//----------------------------------------------------------
		// If the query string carries 'verInternalName', the file
		// name is taken from it instead of the path.
		//----------------------------------------------------------
		boolean doSimplifiedContentDisposition = false;
		// The servlet path is used twice below: a suffix of msxml selects the MSXML directory
		// property, and a suffix of 2 forces an attachment download.
		String strReqPath = request.getServletPath( );
		if ( request.getQueryString() != null &&  request.getQueryString().indexOf( "verInternalName" ) >= 0 )
		{
			// Everything after the first '=' in the raw query string becomes the file name, taken
			// without URL decoding up to the end of the query string; for
			// verInternalName=out/r1.pdf the name is out/r1.pdf.
			strFile = request.getQueryString().substring(request.getQueryString().indexOf( "=" ) + 1);
			// This flag makes the attachment header omit a filename further down.
			doSimplifiedContentDisposition = true;
		}
		
		try
		{
			// The tenancy id keys every lookup below: the host allow list, the path properties and
			// the file retrieval.
			int tid = VRMWebUtility.getServletTenancyId( request );
			
			//----------------------------------------------------------------------------------
			// Determine if a user is logged in
			//----------------------------------------------------------------------------------
			HttpSession session = request.getSession( false );
			// A null user id here means nobody is signed in; getSession(false) avoids creating a
			// session for anonymous callers.
			String strUserId = null;
			if ( session != null )
			{
				VRMCacheManager mCache = VRMCacheManager.getInstance( request );
				strUserId = (String) mCache.getObject( "VERMILION_USER_ID", 14202 );
			}
				
			//----------------------------------------------------------------------------------
			// If user not logged in, need to validate remote address against allowed IPs for remote retrieval.
			// If user is logged in, need to check security to see if they can view the report,
			// by checking permission to the Reports functionality.
			//----------------------------------------------------------------------------------
			if ( strUserId == null )
			{
				String hostname = request.getRemoteHost();

				// Anonymous retrieval is always refused on a remote WAR deployment; otherwise the
				// caller's remote host must be in the tenancy's list.
				if ( FilePropertyManager.isRemoteWarDeployment() ||
				     !CommonBD.isHostnameInWRSList( tid, hostname ) )
				{
					doHTMLError( "Authentication failed for request from host " + hostname +
					             ". Please ensure a valid user has been signed in to the system.",
					             response );
					return;
				}
			}
			else
			{
				// Any level of 1 or more for functional permission 12 allows viewing; a lower
				// level is handled by the SecurityViolationException catch at the end.
				int reportFunctionalPerm = new PermissionManager().getPermission( 12, request );
				if ( reportFunctionalPerm < 1 )
					throw new SecurityViolationException( "insufficient permissions to view report" );
			}
			
			//----------------------------------------------------------------------------------
			// Get the properties required for generating the file path.
			//----------------------------------------------------------------------------------
			String rootPath 	= FilePropertyManager.getProperty(tid,
                                                                "ROOT_DATA_PATH",
                                                                "VRSGlobal.properties");
			String tenancyPrefix= TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			String path = null;
			if(strReqPath.endsWith( "msxml" ))
			{
			   path 	= FilePropertyManager.getProperty(tid,
					                                      "RG_GENERATED_MSXML",
					                                      "/config/VRSLocal.properties");
			 
			}
			else{
				  path = FilePropertyManager.getProperty( tid, "RG_GENERATED_FILE", "/config/VRSLocal.properties" );
			}
			// The directory is the root data path, then the tenancy prefix, then the MSXML or
			// generated-file path chosen above.
			String strDir	= VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
			log.info( "strDir = [" + strDir + "]" );
			
			// The name check runs before any file access, so names such as ../x or absolute paths
			// never reach CoreBD.getFile.
			if ( strFile == null || !isRelativeToDirectory( strFile ) )
			{
				doHTMLError( "File (" + strDir + strFile + ") cannot be read", response );
				return;
			}
			
			FileManagerData fileData = CoreBD.getFile( tid, strDir, strFile );

			// The file must both exist and be readable; either failure gives the same error page.
			if ( !fileData.getExists( ) || !fileData.getReadable( ) )
			{
				doHTMLError( "File (" + strDir + strFile + ") cannot be read", response );
				return;
			}
			
			//----------------------------------------------------------------------------------
			// Set the mime type based on the file extension. Default mime type..
			//----------------------------------------------------------------------------------
			ServletContext sc 	= getServletContext( );
			String mimeType 	= "application/x-unknown";
			
			//----------------------------------------------------------------------------------
			// Paths ending in "2" are sent as attachments; all others are shown inline.
			//----------------------------------------------------------------------------------
			if ( !strReqPath.endsWith( "2" ) )
			{
				// The MIME type comes from the container's extension mapping, and the name is
				// lowercased so that an upper-case extension such as .PDF still matches.
				mimeType = sc.getMimeType( strDir + strFile.toLowerCase( ) );
				//----------------------------------------------------------------------------------
				// If unable to determine, respond with an error.
				//----------------------------------------------------------------------------------
				if ( mimeType == null )
				{
					doHTMLError( "File (" + strDir + strFile + ") mime type is unknown", response );
					return;
				}
				VRMWebUtility.addHeader( response, "Content-Disposition", "inline" );
			}
			else
			{
				String detachFileName = request.getParameter( "detachFileName" );
				// A detachFileName that is blank or the literal text null counts as absent, and
				// the fallback order is then: verInternalName with no filename, a positive
				// reportInstanceId, then the requested file name.
				if (detachFileName == null || detachFileName.trim().length() <= 0 || detachFileName.trim().equalsIgnoreCase("null"))
				{
					// Customised file name is passed as part of the HTTP header
					String strRepInstId = request.getParameter("reportInstanceId");
					// The id is converted with 0 as the fallback, and only values above 0 lead to
					// a generated friendly name.
					int iRepInstId = VRMUtility.convertToInt(strRepInstId, 0);
					
					if(doSimplifiedContentDisposition){
						response.addHeader( "Content-Disposition", "attachment;" );
					}
					else if(iRepInstId>0){
						// If the name generated for the report instance is also blank or the text
						// null, the requested file name is used instead.
						detachFileName = FileNameHelper.generateUserFriendlyFileName( tid, Integer.toString( iRepInstId ) );
						if (detachFileName == null || detachFileName.trim().length() <= 0 || detachFileName.trim().equalsIgnoreCase("null"))
						{
							VRMWebUtility.addHeader( response, "Content-Disposition", "attachment; filename=" + strFile );
						}
						else
						{
							VRMWebUtility.addHeader( response, "Content-Disposition", "attachment; filename=" + detachFileName );
						}
					}
					else
					{
						VRMWebUtility.addHeader( response, "Content-Disposition", "attachment; filename=" + strFile );
					}
				}
				else
				{
					VRMWebUtility.addHeader( response, "Content-Disposition", "attachment; filename=" + detachFileName );
				}
			}
			
			//----------------------------------------------------------------------------------
			// Write out the file. Use a byte array and stream to handle binary as well as
			// text files.
			//----------------------------------------------------------------------------------
			response.setContentType( mimeType );
			// Content-Length is set from the byte array before writing, so the client gets an
			// exact length; the whole file is held in memory.
			response.setContentLength( fileData.getFileContents( ).length );
			response.getOutputStream( ).write( fileData.getFileContents( ) );

		} catch ( VermilionFatalException vfe ) {
			// All three handlers log the exception and send an HTML error page; IOException and
			// ServletException go on to the container.
			log.error( "Fatal vermilion exception caught: " + vfe.getMessage( ), vfe );
			// This message carries only the requested name, not the directory.
			doHTMLError( "File (" + strFile + ") could not be retrived", response );
		} catch ( VermilionNonFatalException vnfe ) {
			log.error( "Non fatal vermilion exception caught: " + vnfe.getMessage( ), vnfe );
			doHTMLError( "File (" + strFile + ") could not be retrived", response );
		} catch ( SecurityViolationException sve ) {
			log.error( "Security violation exception caught: " + sve.getMessage( ), sve );
			doHTMLError( "Your login does not have sufficient user privileges to perform the requested action.", response );
		}
	}

	/**
	 * Returns true if the given file name resolves to a location
	 * inside the directory it is looked up in.
	 */
	private static boolean isRelativeToDirectory( String fileName )
	{
		try {
			// Backslashes are converted first so Windows-style separators are checked too; after
			// normalize, a/../../x becomes ../x and is rejected, while a/../x becomes x and is
			// accepted.
			Path p = Paths.get( fileName.replace( '\\', '/' ) ).normalize( );
			// A root means an absolute name such as /x; startsWith compares whole path elements,
			// so a name like ..x is still accepted.
			return p.getRoot( ) == null && !p.startsWith( ".." );
		} catch ( InvalidPathException ipe ) {
			// A name the platform cannot parse as a path is treated as lying outside the
			// directory.
			return false;
		}
	}

	/**
	 * Writes out an error to the response stream and performs
	 * logging.
	 *
	 * @param msg
	 * @param response
	 * @throws ServletException
	 */
	private void doHTMLError( String msg, HttpServletResponse response )
	throws ServletException {
		log.error( msg );

		try {
			// The writer is obtained first; if the output stream was already used, getWriter
			// throws IllegalStateException and the method returns silently through the last catch.
			PrintWriter out = response.getWriter( );
			response.setContentType( "text/html" );

			// Do not cache output
			response.setStatus( HttpServletResponse.SC_NOT_FOUND );
			response.setHeader( "Cache-Control", "no-cache" );
			response.setHeader( "Pragma", "no-cache" );
			response.setDateHeader( "Expires", 0 );

			out.println( "<html><body>" );
			// The message is HTML-encoded because it can contain file names taken from the
			// request.
			out.println( VRMUtility.encodeForHTML( msg ) );
			out.println( "</body></html>" );
			out.close( );

		} catch ( IOException e ) {
			log.error( e.getMessage( ), e );
			throw new ServletException( e.getMessage( ) );
		} catch ( IllegalStateException ise ) {
			// Ignore error that occurs when this code is entered when output is already committed.
		}
	}

}
