/*
 * Command-line tool that, for one tid, finds the DSTs whose DATA_SOURCE_TYPE_CD is 3 or 4 and
 * prints, for each, the largest numeric uniqueRowId found in the Rw elements of all its stored
 * instance-value XML blobs. main fills the static connection settings from the arguments.
 * getAllManualFilterDSTIDs and getDstInstanceValueXml then share one static Connection, and
 * whichever runs first opens it through openDbConnection. Each blob is decompressed by VRSUtility
 * and parsed by getMaxIdFromXML, and the per-blob maxima are folded into one value per DST. The
 * connection is closed once, in main's finally block, whether the run succeeds or fails.
 */
package com.tordanor.vrs.util.maxmanualdstinstancetool;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This stand alone tool accepts a database URL, user id and password as input arguments and finds the max value used for each manual DST.
 * Results are printed for each dst ID.
 */
public class MaxManualDSTInstanceTool {

    static Log log = LogFactory.getLog(MaxManualDSTInstanceTool.class);
    /**
     * Shared by both query methods and opened lazily by whichever runs first. It is closed only in
     * main.
     */
    private static Connection conn = null;
    private static String userName = null;
    private static String passWord = null;
    private static String connUrl = null;
    private static String jdbcDriver = null;
    private static boolean bSqlServerFlag = false;
    /**
     * Bound to every TID placeholder in both queries. main replaces the default of 1 with the
     * fifth argument.
     */
    private static int tid = 1;

    public static void main(String[] args) {

        boolean validRun = false;
        // Exactly five arguments are required. With any other count validRun stays false, usage is
        // printed and no query runs; the finally block still runs but finds conn null.
        if (args.length == 5) {
            userName = args[0];
            passWord = args[1];
            connUrl = args[2];
            jdbcDriver = args[3];
            tid = Integer.parseInt(args[4]);
            validRun = true;
        } else {
            System.out.println("Invalid number of arguments.");
            System.out.println("java MaxManualDSTInstanceTool <userid> <pwd> <jdbc-url>  <driver-class> <tid>");
        }

        try {
            if (validRun) {
                String startMsg = " MaxManualDSTInstanceTool extraction started at " + VRMUtility.getCurrentDate() + ".";
                log.info(startMsg);
                System.out.println(startMsg);

                List<Integer> dstList = getAllManualFilterDSTIDs();

                for (Integer dstId : dstList) {
                    System.out.println("Extracting data for  dst id " + dstId);
                    // Returns 0 both when no rows match and when no blob holds a positive numeric
                    // uniqueRowId, so both cases print "No values found."
                    Long maxValue = getDstInstanceValueXml(dstId);
                    if (maxValue > 0) {
                        System.out.println("Max value found: " + maxValue);
                    } else {
                        System.out.println("No values found.");
                    }
                }

                String successMessage = "MaxManualDSTInstanceTool successfully completed at " + VRMUtility.getCurrentDate() + ".";
                System.out.println(successMessage);
                log.info(successMessage);


            }

        } catch (Exception ex) {
            // Any failure, including one for a single DST, ends the whole loop. The message goes
            // to both stderr and the log.
            String errorMessage = "MaxManualDSTInstanceTool failed at " + VRMUtility.getCurrentDate() + ". Error : " + ex.toString();
            System.err.println(errorMessage);
            log.error(errorMessage);
        } finally {
            // Close errors are ignored so they cannot replace the outcome already reported.
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
            ;
            conn = null;
        }
    }

    private static List<Integer> getAllManualFilterDSTIDs() throws Exception {
        // Returns only DSTs of this tid whose DATA_SOURCE_TYPE_CD is 3 or 4, in the order the
        // database returns them.
        String queryDstID = "SELECT DST_ID FROM TBL_DST WHERE TID = ? AND (DATA_SOURCE_TYPE_CD = 3 OR DATA_SOURCE_TYPE_CD = 4)";
        List<Integer> result = new ArrayList<Integer>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (conn == null)
                openDbConnection();
            ps = conn.prepareStatement(queryDstID);
            int iCounter = 1;
            ps.setInt(iCounter++, tid);

            rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getInt("DST_ID"));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown as a plain Exception carrying only its text, so its
            // original type and cause are not kept.
            throw new Exception("[getAllManualFilterDSTIDs] ERROR: " + e.toString());
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    public static Long getDstInstanceValueXml(Integer dstId) throws Exception {
        Long maxValue = 0l;
        // Joins each value row to its instance so only rows for this DST are read. Parameters are
        // bound in the order tid, tid, dstId.
        String queryBlob = "SELECT T1.VALUE_UN_BLOB, T1.LOCKCOUNT FROM TBL_DST_INSTANCE_VALUE T1,TBL_DST_INSTANCE T2 WHERE T1.TID = ? AND T2.TID = ? AND T1.DATA_INSTANCE_ID = T2.DATA_INSTANCE_ID AND T2.DST_ID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (conn == null)
                openDbConnection();
            ps = conn.prepareStatement(queryBlob);
            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, dstId);

            rs = ps.executeQuery();
            String xmlDecompressed = null;
            Long maxValInXML = 0l;
            // Keeps a running maximum across blobs. For example, blobs whose largest ids are 5, 12
            // and 9 give 12, and rows with null blobs leave it unchanged.
            while (rs.next()) {
                Blob blPropBlob = rs.getBlob("VALUE_UN_BLOB");
                rs.getString("LOCKCOUNT");
                if (blPropBlob != null) {
                    try {
                        // A blob that fails to decompress is marked with a single space so the
                        // check below skips it and the scan goes on.
                        xmlDecompressed = VRSUtility.blobDecompress(blPropBlob);
                    } catch (Exception e) {
                        xmlDecompressed = " ";
                    }
                    if (xmlDecompressed != null && !xmlDecompressed.equals(" ")) {
                        // Malformed XML still throws here, which aborts this DST, and so the run,
                        // through the outer catch.
                        maxValInXML = getMaxIdFromXML(xmlDecompressed);
                        if (maxValInXML > maxValue) {
                            maxValue = maxValInXML;
                        }
                    }
                }
            }
        } catch (Exception e) {

            throw new Exception("[getDstInstanceValueXml] ERROR: " + e.toString());
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
        return maxValue;
    }

    private static void openDbConnection() throws Exception {
        try {

            // Falls back to the Oracle driver class when no driver name was set.
            if (jdbcDriver == null)
                jdbcDriver = "oracle.jdbc.driver.OracleDriver";
            String driverName = jdbcDriver;
            java.lang.Class.forName(driverName);
            String username = userName;
            String password = passWord;
            String url = null;

            if (bSqlServerFlag) {
                url = "jdbc:sqlserver://" + connUrl;
            } else {
                // Default oracle
                url = "jdbc:oracle:thin:@" + connUrl;
            }

            log.info("URL = " + url);
            conn = DriverManager.getConnection(url, username, password);
            conn.setAutoCommit(false); // set auto commit to false.
            log.info("Database connection SUCCESSFUL!");
            log.info("Username = " + username);

        } catch (ClassNotFoundException cnfe) {
            throw cnfe;
        } catch (SQLException e) {
            throw e;
        }

    }

    /**
     * Walks the document as root, then its DST child, then that child's direct Rw children.
     * Returns the largest uniqueRowId that parses as a long, or 0 if none does.
     */
    private static Long getMaxIdFromXML(String xml) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Long maxValue = 0l;

        Reader in = new StringReader(xml);
        Document document = builder.build(in);
        Element rootNode = document.getRootElement();
        Element DSTNode = rootNode.getChild("DST");
        if (DSTNode != null) {

            List RwNodeList = DSTNode.getChildren("Rw");
            if (RwNodeList != null) {
                for (int i = 0; i < RwNodeList.size(); i++) {
                    Element RwNode = (Element) RwNodeList.get(i);
                    String uniqueRowId = RwNode.getAttributeValue("uniqueRowId");
                    Long currentValue = 0l;
                    // Missing or non-numeric attributes are skipped. For example, "7", "abc" and
                    // "12" give 12, and negative values never beat the starting 0.
                    if (uniqueRowId != null) {
                        try {
                            currentValue = Long.parseLong(uniqueRowId);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        if (currentValue > maxValue) {
                            maxValue = currentValue;
                        }
                    }
                }
            }
        }
        return maxValue;
    }

}
