package com.tordanor.vrs.rg.presentation.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.FileManagerData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.SocketException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet implementation class ImageRetrievalServlet. This servlet serves
 * uploaded images and files of the current tenancy.
 */
public class ImageRetrievalServlet extends HttpServlet
{

    private static final long serialVersionUID = 1L;

    // Commons Logging instance.
    private Log log = LogFactory.getLog(ImageRetrievalServlet.class);

    /**
     * @see Servlet#init(ServletConfig)
     */
    public void init()
    {
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
        throws ServletException, IOException
    {
        doGet(request, response);
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
        throws ServletException, IOException
    {
        String strFile =
            request
                .getRequestURI()
                .substring(request.getRequestURI().lastIndexOf("/"));
        strFile = URLDecoder.decode(strFile, "UTF-8");

        if (strFile.startsWith("/"))
        {
            strFile = strFile.substring(1);
        }

        log.debug("Image file name: " + strFile);
        
        OutputStream respOut = null;
        Date paramDate = null;
        DateFormat dateFormat =
            new SimpleDateFormat("yyyyMMddHHmmss");

        if (strFile.indexOf("/") >= 0)
        {
            int idx = strFile.lastIndexOf("/");
            strFile = strFile.substring(idx + 1);
        }

        String strReqPath = request.getServletPath();

        try
        {
            // Get the tenancy id...
            int tid = VRMWebUtility.getServletTenancyId(request);

            // If Users Guide is requested, we need to let the
            // request through without any further authentication
            String sUserGuideFilename =
                FilePropertyManager.getProperty(tid,
                    "help.UserGuidePath", "VRSHelpMapping.properties");

            if (sUserGuideFilename == null)
            {
                sUserGuideFilename = "";
            }

            // Strip off path.
            int xIdx = sUserGuideFilename.lastIndexOf("/");
            String sGuideName = sUserGuideFilename.substring(xIdx + 1);
            boolean bUserGuide = strFile.equalsIgnoreCase(sGuideName);

            HttpSession session = request.getSession(false);
            String strUserId = null;
            if (session != null)
            {
                VRMCacheManager mCache =
                    VRMCacheManager.getInstance(request);

                strUserId =
                    (String)mCache.getObject(
                        "VERMILION_USER_ID",
                        14202);
            }

            if (strUserId == null)
            {

                String hostname = request.getRemoteHost();

                // Without a signed-in user, only hosts in the WRS list
                // (for a local WAR deployment) or the user guide are allowed

                if ((FilePropertyManager.isRemoteWarDeployment() == true)
                    || (CommonBD.isHostnameInWRSList(tid, hostname) == false))
                {
                    if (bUserGuide == false)
                    {
                        doHTMLError(
                            "Authentication failed for request from host "
                                + hostname
                                + ". Please ensure a valid user has been signed in to the system.",
                            response);
                        return;
                    }
                }
            }

            String strURI =
                VRMWebUtility.removeTenancyFromPath(
                    request.getRequestURI());

            String strPath = "";

            //based on the url sent by the client for ImageRetrival action,
            //check the uri and fetch the path defined in VRSLocal.properties
            if (strURI.indexOf("pictures") > 0)
            {
                strPath =
                    FilePropertyManager.getProperty(tid,
                        "PICTURE_UPLOAD_PATH",
                        "/config/VRSLocal.properties");
            }
            else if (strURI.indexOf("bullets") > 0)
            {
                strPath =
                    FilePropertyManager.getProperty(tid,
                        "BULLET_UPLOAD_PATH",
                        "/config/VRSLocal.properties");
            }
            else if (strURI.indexOf("markers") > 0)
            {
                strPath =
                    FilePropertyManager.getProperty(tid,
                        "MARKER_UPLOAD_PATH",
                        "/config/VRSLocal.properties");
            }
            else if (strURI.indexOf("imports") > 0)
            {
                strPath =
                    FilePropertyManager.getProperty(tid,
                        "RAW_COMPONENT_UPLOAD_PATH",
                        "/config/VRSLocal.properties");
            }
            else if (strURI.indexOf("templates") > 0)
            {
                strPath =
                    FilePropertyManager.getProperty(tid,
                        "TEMPLATE_UPLOAD_PATH",
                        "/config/VRSLocal.properties");
            }
            else if (strURI.indexOf("documents") > 0)
            {
                strPath =
                    FilePropertyManager.getProperty(tid,
                        "DOCUMENT_UPLOAD_PATH",
                        "/config/VRSLocal.properties");
            }
            else if (strURI.indexOf("custom") > 0)
            {
                if (strURI.indexOf("FILE_UPLOAD_PATH") > 0)
                {
                    //the property name of the upload path is taken from the uri
                    String fileUploadPath = strURI.substring(strURI.indexOf("FILE_UPLOAD_PATH"), strURI.lastIndexOf("/"));
                    strPath =
                        FilePropertyManager.getProperty(tid, fileUploadPath,
                                "/config/VRSLocal.properties");
                }
            }
            else if (strURI.indexOf("fileicons") > 0)
            {
                String outputFormat =
                    strURI
                        .substring(strURI.lastIndexOf("/") + 1, strURI.length());

                String rootPath =
                    FilePropertyManager.getProperty(tid,
                        "ROOT_DATA_PATH",
                        "VRSGlobal.properties");

                // users icon dir
                String tenancyPrefix =
                    TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);

                strPath =
                    FilePropertyManager.getProperty(tid,
                        "ICON_FILE",
                        "/config/VRSLocal.properties");
                String iconsDir =
                    VRMUtility.concatenateFilePathComponents(rootPath,
                        tenancyPrefix, strPath);

                // use the file from the user dir if it exists otherwise
                // redirect to the default icon file
                List<String> iconFiles =
                    VRMUtility
                        .getLocalOutputFormatIconNames(outputFormat);
                boolean iconFound = false;
                Iterator<String> iconIterator = iconFiles.iterator();
                while (iconIterator.hasNext())
                {
                    String file = iconIterator.next();
                    strFile = file;
                    FileManagerData fileData =
                        CoreBD.checkFile(tid, iconsDir, strFile);

                    if (fileData.getExists() && fileData.getReadable())
                    {
                        iconFound = true;
                        break;
                    }
                }

                if (!iconFound)
                {
                    String requestURI =
                        request
                            .getRequestURI()
                            .replaceFirst("fileicons", "default_fileicons");
                    requestURI =
                        requestURI.substring(0, requestURI.lastIndexOf("/") + 1)
                            + VRMUtility
                                .getDefaultOutputFormatIconName(
                                    outputFormat, true);

                    response.sendRedirect(requestURI);
                    return;
                }
            }

            String rootPath =
                FilePropertyManager.getProperty(tid,
                    "ROOT_DATA_PATH",
                    "VRSGlobal.properties");

            String strDir = null;
            if (bUserGuide)
            {
                // The user guide path is not tenancy specific.
                strDir =
                    VRMUtility.concatenateFilePathComponents(rootPath,
                        strPath);
            }
            else
            {
                String tenancyPrefix =
                    TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
                strDir =
                    VRMUtility.concatenateFilePathComponents(rootPath,
                        tenancyPrefix, strPath);
            }

            log.info("strDir = [" + strDir + "]");

            ServletContext servletContext = getServletContext();
            String mimeType = "application/x-unknown";
            if (strReqPath.startsWith("/images2/")
                || strReqPath.startsWith("/custom"))
            {
                VRMWebUtility.addHeader(response, "Content-Disposition",
                    "attachment; filename=" + strFile);
            }
            else
            {
                mimeType =
                    servletContext.getMimeType(strDir + strFile.toLowerCase());
                if (mimeType == null)
                {
                    doHTMLError("File (" + strDir + strFile
                            + ") mime type is unknown", response);
                    return;
                }

                VRMWebUtility.addHeader(response, "Content-Disposition",
                    "inline; filename=" + strFile);

            }

            try
            {
                if (request.getParameter("date") != null)
                {
                    paramDate =
                        dateFormat.parse(request.getParameter("date"));
                }
            }
            catch (ParseException e)
            {
                doHTMLError(
                    "Unable to Parse "
                        + request.getParameter("date")
                        + " (Use the format yyyyMMddHHmmss) - API Error: "
                        + e.getMessage(), response);
                return;
            }

            // Get the file contents and metadata
            FileManagerData fileData =
                CoreBD.getFile(tid, strDir, strFile,
                    request.getParameter("size"), paramDate);

            // If the file cannot be read, then return 404 - NOT FOUND error
            if ((fileData.getExists() == false)
                || (fileData.getReadable() == false))
            {
                doHTMLError("File (" + strDir + strFile
                    + ") cannot be read", response);
                return;
            }

            // If "size" and "date" parameters are specified then the
            // file is only retrieved if it has changed, otherwise
            // a 204 - i.e. VALID is returned. Only pictures, bullets,
            // templates and imports are validated.
            if (request.getParameter("size") != null
                && request.getParameter("date") != null
                && (strURI.indexOf("pictures") > 0
                    || strURI.indexOf("bullets") > 0
                    || strURI.indexOf("templates") > 0 || strURI
                    .indexOf("imports") > 0))
            {
                Calendar calendardt = Calendar.getInstance();
                Calendar calendardtParam = Calendar.getInstance();
                calendardt.setTime(new Date(fileData.getLastModefied()));

                log.info("%% Last updated date="
                    + dateFormat.format(new Date(fileData
                        .getLastModefied()))
                    + ", Entered date="
                    + request.getParameter("date")
                    + ", Actual Size="
                    + fileData.getFileContents().length
                    + ", Entered Size="
                    + request.getParameter("size"));

                calendardtParam.setTime(paramDate);

                if (!calendardtParam.before(calendardt)
                    && String.valueOf(fileData.getFileContents().length)
                        .equals(request.getParameter("size")))
                {
                    doHTMLValid("File Unchanged", response);
                    return;
                }
            }

            // Set the content type and content length
            // on the response.
            response.setContentType(mimeType);
            response.setContentLength(fileData.getFileContents().length);

            // Get the output stream and write the file
            respOut = response.getOutputStream();
            respOut.write(fileData.getFileContents());
        }
        catch (SocketException se)
        {
            // The client has gone away, so no error HTML is returned.

            log.info("SocketException retrieving file (" + strFile + ")");

            return;
        }
        catch (Exception e)
        {
            log.error("Exception caught: " + e.getMessage(), e);
            doHTMLError("Error retrieving file (" + strFile + "): "
                + e.getMessage(), response);
            return;
        }
        finally
        {
            if (respOut != null)
            {
                try
                {
                    respOut.flush();
                    respOut.close();
                }
                catch (Exception e)
                {

                }
            }
        }

        return;
    }

    // Sends an error string back to the browser
    private void doHTMLError(String msg, HttpServletResponse response)
        throws ServletException
    {
        log.error(msg);
        try
        {
            PrintWriter out = response.getWriter();

            response.setContentType("text/html");

            // The image was not found, return a 404 - NOT FOUND
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);

            // Ensure that the browser does not cache 404's
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", 0);

            out.println("<html><body>");
            out.println(VRMUtility.encodeForHTML(msg));
            out.println("</body></html>");
            out.close();
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
            throw new ServletException(e.getMessage());
        }
        catch (IllegalStateException ise)
        {
            // The response cannot be written anymore; nothing is sent.
        }
    }

    // Sends a valid string back to the browser.
    // This is used when processing client cache validation
    private void doHTMLValid(String msg, HttpServletResponse response)
        throws ServletException
    {
        log.info(msg);
        try
        {
            PrintWriter out = response.getWriter();

            response.setContentType("text/html");

            // The file is unchanged, return a 204 - VALID
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);

            // Ensure that the browser does not cache 204's
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", 0);

            out.close();
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
            throw new ServletException(e.getMessage());
        }
        catch (IllegalStateException ise)
        {
            // The response cannot be written anymore; nothing is sent.
        }
    }

}
