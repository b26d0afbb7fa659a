/*
 * Names an AbstractDataList subtype for process-control rows and adds no behaviour of its own.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.core.biz.data.AbstractDataList;

public class ProcessControlDataList extends AbstractDataList
{
    private static final long serialVersionUID = 1L;

}
