/*
 * Carries one row of packaged document data: package, obligation, schedule, task and report
 * identifiers, names and notes, a status code, a delivery count, an output format, a deliver flag
 * and an entity list string. Equality and hashing look only at obligationOutputId, so two objects
 * that differ in every other field still count as the same entry in sets and as map keys.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * This POJO wraps the Packaged Document procedure result data.
 */
public class PackagedDocumentData extends SuperData {
    /**
     * Fixed serialization version; changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -7836661452278621039L;

    private int packageDefinitionId;
    private int obligationOutputId;
    private int obligationId;
    private String obligationName;
    private String obligationInstructions;

    private int scheduleId;
    private int taskId;
    private String dataEditNotes;
    /**
     * A raw int status code; no range or meaning is checked here.
     */
    private int packageDocStatusCd;
    private int deliveryCount;

    private int reportInstanceId;
    private int reportDefinitionId;
    private String reportName;
    private String outputFormat;

    /**
     * Primitive boolean, false until set; its getter is named getDeliver rather than isDeliver.
     */
    private boolean deliver;

    /**
     * Kept as one string; this class never splits or checks its contents.
     */
    private String entityList;

    public int getPackageDefinitionId() {
        return packageDefinitionId;
    }

    public void setPackageDefinitionId(int packageDefinitionId) {
        this.packageDefinitionId = packageDefinitionId;
    }

    public int getObligationOutputId() {
        return obligationOutputId;
    }

    public void setObligationOutputId(int obligationOutputId) {
        this.obligationOutputId = obligationOutputId;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getDataEditNotes() {
        return dataEditNotes;
    }

    public void setDataEditNotes(String dataEditNotes) {
        this.dataEditNotes = dataEditNotes;
    }

    public int getPackageDocStatusCd() {
        return packageDocStatusCd;
    }

    public void setPackageDocStatusCd(int packageDocStatusCd) {
        this.packageDocStatusCd = packageDocStatusCd;
    }

    public int getDeliveryCount() {
        return deliveryCount;
    }

    public void setDeliveryCount(int deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public int getReportInstanceId() {
        return reportInstanceId;
    }

    public void setReportInstanceId(int reportInstanceId) {
        this.reportInstanceId = reportInstanceId;
    }

    public int getReportDefinitionId() {
        return reportDefinitionId;
    }

    public void setReportDefinitionId(int reportDefinitionId) {
        this.reportDefinitionId = reportDefinitionId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public boolean getDeliver() {
        return deliver;
    }

    public void setDeliver(boolean deliver) {
        this.deliver = deliver;
    }

    public String getEntityList() {
        return entityList;
    }

    public void setEntityList(String entityList) {
        this.entityList = entityList;
    }

    public void setObligationName(String obligationName) {
        this.obligationName = obligationName;
    }

    public String getObligationName() {
        return obligationName;
    }

    public void setObligationInstructions(String obligationInstructions) {
        this.obligationInstructions = obligationInstructions;
    }

    public String getObligationInstructions() {
        return obligationInstructions;
    }

    public void setObligationId(int obligationId) {
        this.obligationId = obligationId;
    }

    public int getObligationId() {
        return obligationId;
    }

    @Override
    public int hashCode() {
        // Standard 31-based hash over the single key field: for obligationOutputId 5 the result is
        // 31 * 1 + 5 = 36. Very large IDs wrap around silently, which still gives a consistent
        // hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + obligationOutputId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact runtime classes, so a subclass instance is never equal to a
        // PackagedDocumentData, even with the same obligationOutputId.
        if (getClass() != obj.getClass())
            return false;
        PackagedDocumentData other = (PackagedDocumentData) obj;
        // Only obligationOutputId decides equality, matching hashCode; if the ID changes while the
        // object sits in a HashSet or serves as a HashMap key, lookups will miss it.
        if (obligationOutputId != other.obligationOutputId)
            return false;
        return true;
    }

    

}
