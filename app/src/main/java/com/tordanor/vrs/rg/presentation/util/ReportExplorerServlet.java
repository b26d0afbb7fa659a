package com.tordanor.vrs.rg.presentation.util;

import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ReportExplorerTreeData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportExplorerServlet extends HttpServlet
{
    private static Log logManager =
        LogFactory.getLog(ReportExplorerServlet.class);

    /**
     * Initializes the servlet.
     */
    public void init()
    {
    }

    /**
     * Processes Report Explorer HTTP requests from a Web Client.
     *
     * @param req Servlet request
     * @param res Servlet response
     *
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        ReportExplorerTreeData mTreeData = null;
        String strUserId = null;
        String strEntityId = null;
        String strRepDefId = null;
        String strOutputXML = null;
        String strGroupName = null;
        String strEntityVal = null;
        String strEntityValueDetail = null;
        String strFilterTimePeriod = null;
        String strFilterUserId = null;
        String strFilterTemplateOwnerId = null;
        String strFilterEntityValue = null;
        ArrayList<String> alInputEntities = null;

        // Obtain the tenancy Id from the request.
        int tid = VRMWebUtility.getTenancyId(req);

        try
        {
            VRMCacheManager mCache =
                VRMCacheManager.getInstance(req);

            strUserId =
                (String)mCache.getObject("VERMILION_USER_ID",
                    14202);

            strFilterTimePeriod =
                mCache.getString("ReportExplorerFilterTimePeriod",
                    14202);
            strFilterUserId =
                mCache.getString("ReportExplorerFilterUserID",
                    14202);
            strFilterTemplateOwnerId =
                mCache.getString("ReportExplorerFilterTemplateOwnerID",
                    14202);
            strFilterEntityValue =
                mCache.getString("ReportExplorerFilterEntityValue",
                    14202);

            strGroupName = req.getParameter("group");
            strEntityId = req.getParameter("id");
            strRepDefId = req.getParameter("rdid");

            // Parse the entity values
            strEntityVal = req.getParameter("ev");
            mTreeData = new ReportExplorerTreeData();
            if (strEntityVal != null && strEntityVal.length() != 0)
            {
                if (strEntityVal.indexOf("|") > 0)
                {
                    strEntityValueDetail =
                        strEntityVal.substring(strEntityVal.indexOf("|") + 1);
                }
            }
            if (strEntityValueDetail != null
                && strEntityValueDetail.indexOf("V") != -1
                && strEntityValueDetail != null
                && strEntityValueDetail.length() != 0)
            {
                // Since the entity values and the EntityRowType are separated
                // by a "|" we use a String Tokenizer
                StringTokenizer strTokEntityVal =
                    new StringTokenizer(strEntityValueDetail, "|");

                alInputEntities = new ArrayList<String>();

                String strTempEntityVal;
                String strTempEntityRowVal;
                while (strTokEntityVal.hasMoreTokens())
                {
                    strTempEntityVal = strTokEntityVal.nextToken();
                    if (strTokEntityVal.hasMoreTokens())
                    {
                        strTempEntityRowVal = strTokEntityVal.nextToken();
                        // Combine the parts after "~" of both tokens of a
                        // pair and add them to the alInputEntities ArrayList.
                        String temp =
                            strTempEntityVal
                                .substring(strTempEntityVal.indexOf("~") + 1);
                        temp +=
                            "~"
                                + strTempEntityRowVal
                                    .substring(strTempEntityRowVal.indexOf("~") + 1);
                        alInputEntities.add(temp);
                        temp = null;
                    }
                    else
                    {
                        // A trailing token without a pair is ignored.
                        break;
                    }
                }
                mTreeData.setEntityValList(alInputEntities);
            }
            mTreeData.setStrGroupName(strGroupName);
            mTreeData.setStrUserID(strUserId);

            if (req.getParameter("jstree") == null)
            {
                mTreeData.setIEntityID(Integer.parseInt(strEntityId));
                mTreeData.setIRepDefID(Integer.parseInt(strRepDefId));
            }

            if (strFilterTimePeriod != null)
            {
                mTreeData.setFilterTimePeriod(strFilterTimePeriod);
            }

            if (strFilterUserId != null)
            {
                mTreeData.setFilterUserID(Integer.parseInt(strFilterUserId));
            }

            if (strFilterTemplateOwnerId != null)
            {
                mTreeData.setFilterTemplateOwnerID(Integer.parseInt(strFilterTemplateOwnerId));
            }

            mTreeData.setFilterEntityValue(strFilterEntityValue);

            StringBuilder sb = new StringBuilder();
            if (req.getParameter("jstree") != null)
            {//new way using js tree
                String path = req.getParameter("path");
                if (path.indexOf("-") > 0)
                {
                    String[] ids = path.split("-");

                    // For js tree, get rdid from path
                    int reportId = Integer.parseInt(ids[0]);
                    mTreeData.setIRepDefID(reportId);

                    if (ids[1].indexOf("_") > 0)
                    {
                        //case when more than one entity values are selected for a context
                        String[] entityIdToNameLookup =
                            req.getParameter("lookup").split("\\|");

                        Map<String, String> lookup =
                            new HashMap<String, String>();
                        for (String s : entityIdToNameLookup)
                        {
                            String[] idName = s.split(":");
                            lookup.put(idName[0], VRMUtility.encodeForHTML(idName[1]));
                        }
                        String[] entityIds = ids[1].split("_");
                        sb.append("<ul>");
                        for (int i = 1; i < entityIds.length; i++)
                        {
                            String entId = entityIds[i];
                            sb.append("<li id='' ev='E~" + VRMUtility.encodeForHTML(entId) + "' path='"
                                    + reportId + "-" + VRMUtility.encodeForHTML(entId));
                            StringBuilder sbLookup = new StringBuilder("lookup='");
                            for (int j = 1; j < entityIds.length; j++)
                            {
                                if (!entityIds[j].equals(entId))
                                {
                                    sb.append("_" + VRMUtility.encodeForHTML(entityIds[j]));
                                    sbLookup.append(VRMUtility.encodeForHTML(entityIds[j]) + ':' + lookup.get(entityIds[j]) + "|");
                                }
                            }
                            sbLookup.append("'");
                            if (sbLookup.toString().indexOf("|") > 0)
                            {
                                sb.append("' class='jstree-closed' " + sbLookup.toString() + ">");
                            }
                            else
                            {
                                sb.append("' class='jstree-closed'>");
                            }
                            sb.append(lookup.get(entId));
                            sb.append("</li>");
                        }
                        sb.append("</ul>");

                        mTreeData.setIEntityID(Integer.parseInt(entityIds[0]));
                    }
                    else
                    {
                        // For js tree from path get last entity of the sequence
                        mTreeData.setIEntityID(Integer.parseInt(ids[1]));
                        sb.append("lastone");
                    }
                }
            }
            strOutputXML = RgBD.getReportExplorerTree(tid, mTreeData);
            if (req.getParameter("jstree") != null)
            {//new way using js tree
                short k = 1;
                if (sb.indexOf("<li") > 0)
                {
                    strOutputXML = strOutputXML.substring(7);
                    strOutputXML = strOutputXML.replaceAll("<li", Matcher.quoteReplacement(sb.toString()) + "</li><li");

                    strOutputXML = "<ul><li" + strOutputXML + sb.toString() + "</li></ul>";
                }
                else if (sb.indexOf("lastone") == 0)
                {
                    strOutputXML = strOutputXML.replaceAll("jstree-closed", "jstree-open");
                    strOutputXML = strOutputXML.substring(7);
                    strOutputXML = strOutputXML.replaceAll("<li", "</li><li");
                    strOutputXML = "<ul><li" + strOutputXML + "</li></ul>";
                }
                // Give each node without an id a unique one
                while (strOutputXML.indexOf("id=''") > 0)
                {
                    strOutputXML = strOutputXML.replaceFirst("id=''", "id='I"+ k + System.currentTimeMillis() + "'");
                    k++;
                }
            }
            
            if (strOutputXML == null)
            {
                if (req.getParameter("jstree") != null)
                    strOutputXML = "<ul><li>ERROR while preparing data</li></ul>";
                else
                    strOutputXML = "<document><err>1</err></document>";
            }
        }
        catch (Exception unexcep)
        {
            logManager
                .error("Error while building XML in doPost() 0f ReportExplorerServlet");
            if (req.getParameter("jstree") != null)
                strOutputXML = "<ul><li>ERROR while retrieving data</li></ul>";
            else
                strOutputXML = "<document><err>2</err></document>";
        }
        finally
        {            
            // Build the servlet response
            res.setContentType("text/html");

            // Ensure that the browser does not cache hierarchy data
            res.setHeader("Cache-Control", "no-cache");
            res.setHeader("Pragma", "no-cache");
            res.setDateHeader("Expires", 0);

            PrintWriter out = res.getWriter();
            out.print(strOutputXML);
            
        }
    }

}
