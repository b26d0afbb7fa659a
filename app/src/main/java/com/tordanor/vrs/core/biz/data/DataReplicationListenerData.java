/*
 * Serializable bean holding one replication listener's settings: typeCd, sourceCd and sourceNm,
 * methodCd and behaviourCd, an int listenerFg, the targetSP and targetURL strings, the lastRunDt
 * date and an int vrsUserIdFg. Every field starts at null or 0 and changes only through its
 * setter; no value is checked or derived here.
 */
package com.tordanor.vrs.core.biz.data;

import java.io.Serializable;
import java.util.Date;

public class DataReplicationListenerData implements Serializable {
    
    private static final long serialVersionUID = 1L;

	private String typeCd;
    private String sourceCd;
    private String sourceNm;
    private String methodCd;
    private String behaviourCd;
    /**
     * listenerFg and vrsUserIdFg are plain ints with no range check; any value the setter receives
     * is kept as is.
     */
    private int listenerFg;
    private String targetSP;
    private String targetURL;
    /**
     * The getter and setter pass this Date reference through, so changing the returned Date alters
     * the stored one.
     */
    private Date lastRunDt;
    private int     vrsUserIdFg;

    public String getBehaviourCd() {
        return behaviourCd;
    }

    public void setBehaviourCd(String behaviourCd) {
        this.behaviourCd = behaviourCd;
    }

    public Date getLastRunDt() {
        return lastRunDt;
    }

    public void setLastRunDt(Date lastRunDt) {
        this.lastRunDt = lastRunDt;
    }

    public int getListenerFg() {
        return listenerFg;
    }

    public void setListenerFg(int listenerFg) {
        this.listenerFg = listenerFg;
    }

    public String getMethodCd() {
        return methodCd;
    }

    public void setMethodCd(String methodCd) {
        this.methodCd = methodCd;
    }

    public String getSourceCd() {
        return sourceCd;
    }

    public void setSourceCd(String sourceCd) {
        this.sourceCd = sourceCd;
    }

    public String getSourceNm() {
        return sourceNm;
    }

    public void setSourceNm(String sourceNm) {
        this.sourceNm = sourceNm;
    }

    public String getTargetSP() {
        return targetSP;
    }

    public void setTargetSP(String targetSP) {
        this.targetSP = targetSP;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public String getTypeCd() {
        return typeCd;
    }

    public void setTypeCd(String typeCd) {
        this.typeCd = typeCd;
    }

    public int getVrsUserIdFg() {
        return vrsUserIdFg;
    }

    public void setVrsUserIdFg(int vrsUserIdFg) {
        this.vrsUserIdFg = vrsUserIdFg;
    }

}
