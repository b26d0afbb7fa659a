/*
 * Carries a package definition id together with the list of packaged documents delivered for it.
 * It holds no logic; callers fill and read it through its accessors.
 */
package com.tordanor.vrs.common.util.reportpackage;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;

import java.util.ArrayList;
import java.util.List;

public class ReportPackageDeliveringBean extends SuperData {
    private static final long serialVersionUID = -1449583564494566277L;
    /**
     * Starts as an empty list. setDocuments replaces it with whatever is passed, null included,
     * and getDocuments returns the held list itself.
     */
    private List<PackagedDocumentData> documents = new ArrayList<PackagedDocumentData>();
    /**
     * Boxed Integer, so it is null until set.
     */
    private Integer packageDefinitionId;

    public ReportPackageDeliveringBean() {
    }

    /**
     * Get packageDefinitionId
     * @return packageDefinitionId
     */
    public Integer getPackageDefinitionId() {
        return packageDefinitionId;
    }

    /**
     *
     * @param packageDefinitionId
     */
    public void setPackageDefinitionId(Integer packageDefinitionId) {
        this.packageDefinitionId = packageDefinitionId;
    }

    /**
     *
     * @return List of PackagedDocument items
     */
    public List<PackagedDocumentData> getDocuments() {
        return documents;
    }

    /**
     *
     * @param documents List of PackagedDocument items
     */
    public void setDocuments(List<PackagedDocumentData> documents) {
        this.documents = documents;
    }
}
