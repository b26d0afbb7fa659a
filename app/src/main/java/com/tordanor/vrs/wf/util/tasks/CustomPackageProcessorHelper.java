/*
 * Static helpers for custom package processing: they fetch a package definition or a task's
 * package documents through WfBD, parse a delimited released-documents string, and test
 * delivery-type strings and package document status codes. The String overloads convert their ids
 * with Integer.parseInt and delegate to the int versions, so a null or non-numeric id throws
 * NumberFormatException before any WfBD call.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CustomPackageProcessorHelper
    extends CustomTaskHelper
{
    public static final int TASK_ID_INDEX = 0;
    public static final int PACKAGE_DEFINITION_ID_INDEX = 1;
    public static final int DELIVERY_TYPE_INDEX = 2;
    public static final int RELEASED_DOCUMENTS_INDEX = 3;
    public static final int PACKAGE_NOTES_INDEX = 4;
    public static final int PACKAGE_INSTRUCTIONS_INDEX = 5;

    public CustomPackageProcessorHelper()
    {
        super();
    }
    public static PackageDefinition getPackageDefinition(int tid,
                                                         String packageDefinitionId)
        throws VermilionFatalException,
               VermilionNonFatalException
    {
        return getPackageDefinition(tid, Integer.parseInt(packageDefinitionId));
    }
    public static PackageDefinition getPackageDefinition(int tid,
                                                         int packageDefinitionId)
        throws VermilionFatalException,
               VermilionNonFatalException
    {
        PackageDefinition packageDefinition = null;

        // The result is whatever WfBD returns; no check or conversion is applied here.
        packageDefinition = WfBD.getPackageDefinitionById(tid, packageDefinitionId);

        return packageDefinition;
    }
    public static List<PackagedDocumentData> getPackageDocuments(int tid,
                                                                 String taskId,
                                                  String packageDefinitionId)
        throws VermilionFatalException,
               VermilionNonFatalException
    {
        return getPackageDocuments(tid,
                                   Integer.parseInt(taskId),
                                   Integer.parseInt(packageDefinitionId));
    }
    public static List<PackagedDocumentData> getPackageDocuments(int tid,
                                                                 int taskId,
                                                                 int packageDefinitionId)
        throws VermilionFatalException,
               VermilionNonFatalException
    {
        List<PackagedDocumentData> documents = null;

        documents = WfBD.getPackageTaskDocList(tid,
                                               taskId,
                                               packageDefinitionId);

        return documents;
    }
    /**
     * The string is split on "|" into documents, and each document on "~" into obligation output
     * ids parsed with Integer.parseInt, one entry per id; for example "12|15" gives two entries with
     * ids 12 and 15, and "12~13|15" gives three.
     */
    public static List<PackagedDocumentData> getReleasedDocuments(String releasedDocumentsStr)
    {
        List<PackagedDocumentData> releasedDocuments = 
            new ArrayList<PackagedDocumentData>();

        // An empty string yields an empty list, and a null string throws NullPointerException from
        // StringTokenizer. Empty segments such as "12||15" are skipped because StringTokenizer
        // never returns empty tokens.
        StringTokenizer tokenizer1 = new StringTokenizer(releasedDocumentsStr, "|");
        while (tokenizer1.hasMoreTokens())
        {
            String docStr = tokenizer1.nextToken();
            
            StringTokenizer tokenizer2 = new StringTokenizer(docStr, "~");

            while (tokenizer2.hasMoreTokens())
            {
                String obligationOutputId = tokenizer2.nextToken();
                PackagedDocumentData packagedDocumentData = new PackagedDocumentData();
                // A non-numeric id throws NumberFormatException, and the list built so far is not
                // returned.
                packagedDocumentData.setObligationOutputId(
                    Integer.parseInt(obligationOutputId));
                                       
                releasedDocuments.add(packagedDocumentData);
            }
        }
        return releasedDocuments;
    }
    /**
     * Compares exact text, so "2" matches but "02" or " 2" does not; null returns false.
     */
    public static boolean isPartialDeliveryType(String deliveryType)
    {
        // partial delivery type is 2
        return (deliveryType != null && deliveryType.equals(String.valueOf(2)));
    }
    /**
     * Follows the same exact-text rule as isPartialDeliveryType, matching only "3".
     */
    public static boolean isFinalDeliveryType(String deliveryType)
    {
        // final delivery type is 3
        return (deliveryType != null && deliveryType.equals(String.valueOf(3)));
    }
    /**
     * Status codes are compared as plain ints: 3 here, 6 for redelivered and 2 for ready, and any
     * other value makes all three checks false.
     */
    public static boolean isPackageDocumentDelivered(int packageDocStatus)
    {
        return (packageDocStatus == 3);
    }
    public static boolean isPackageDocumentRedelivered(int packageDocStatus)
    {
        return (packageDocStatus == 6);
    }
    public static boolean isPackageDocumentReady(int packageDocStatus)
    {
        return (packageDocStatus == 2);
    }
    /**
     * True for status 3 or 6; for example, 2 gives false.
     */
    public static boolean isPackageDocumentDeliveredOrRedelivered(int packageDocStatus)
    {
        return isPackageDocumentDelivered(packageDocStatus) ||
               isPackageDocumentRedelivered(packageDocStatus);
    }
}
