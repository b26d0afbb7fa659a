/*
 * Holds the settings of one preview report as a plain bean: the report definition and preview
 * numbers, a priority, a lock flag, output format and language codes, property and data text, a
 * start time, the requesting user and the report name. Every field is package-private with no
 * initializer, so the ints read 0 and the strings and the date read null until a setter runs.
 * Classes in this package can also reach the fields directly, bypassing the accessors. No setter
 * checks or converts its argument.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.Date;

/**
 *<P>Description :PreviewData  This class is used for preview reports into a seperate table.</P>
 *
 */
public class PreviewData extends SuperData {
    int iReportDefnID;
    int iPreviewReportNb;
    int iPriorityNb;
    /**
     * Kept as an int rather than a boolean, so whatever number a caller stores, not only 0 or 1,
     * comes back unchanged from getLockedFg.
     */
    int iLockedFg;
    String strOutputFormateCd;
    String strOutputLangCd;
    String strReportProp;
    String strReprotData;
    Date dtStartDt;
    int iUserID;
    String strReportNm;

    public int getReportDefnID() {
        return iReportDefnID;
    }

    public void setReportDefnID(int newIReportDefnID) {
        iReportDefnID = newIReportDefnID;
    }

    public int getPreviewReportNb() {
        return iPreviewReportNb;
    }

    public void setPreviewReportNb(int newIPreviewReportNb) {
        iPreviewReportNb = newIPreviewReportNb;
    }

    public int getPriorityNb() {
        return iPriorityNb;
    }

    public void setPriorityNb(int newIPriorityNb) {
        iPriorityNb = newIPriorityNb;
    }

    public int getLockedFg() {
        return iLockedFg;
    }

    public void setLockedFg(int newILockedFg) {
        iLockedFg = newILockedFg;
    }

    public String getOutputFormateCd() {
        return strOutputFormateCd;
    }

    public void setOutputFormateCd(String newStrOutputFormateCd) {
        strOutputFormateCd = newStrOutputFormateCd;
    }

    public String getOutputLangCd() {
        return strOutputLangCd;
    }

    public void setOutputLangCd(String newStrOutputLangCd) {
        strOutputLangCd = newStrOutputLangCd;
    }

    public String getReportProp() {
        return strReportProp;
    }

    public void setReportProp(String newStrReportProp) {
        strReportProp = newStrReportProp;
    }

    public String getReprotData() {
        return strReprotData;
    }

    public void setReprotData(String newStrReprotData) {
        strReprotData = newStrReprotData;
    }

    public Date getStartDt() {
        return dtStartDt;
    }

    /**
     * Stores the caller's Date object itself, not a copy, so later changes to that object show
     * through getStartDt, which hands out the same mutable object.
     */
    public void setStartDt(Date newdtStartDt) {
        dtStartDt = newdtStartDt;
    }

    public int getUserID() {
        return iUserID;
    }

    public void setUserID(int newIUserID) {
        iUserID = newIUserID;
    }

    public String getReportNm() {
        return strReportNm;
    }

    public void setReportNm(String newStrReportNm) {
        strReportNm = newStrReportNm;
    }
}
