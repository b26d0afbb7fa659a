package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class DataSignatureHelper {

    public static String calculateDataSignature(DSInstanceListData listData) {
        StringBuilder dataStringBuilder = new StringBuilder();

        Set entriesSet = new TreeSet(listData.getDataRowValues().keySet());
        Iterator recordsIterator = entriesSet.iterator();
        while (recordsIterator.hasNext()) {
            ViewCompListData record = listData.getDataRowValues().get(recordsIterator.next());
            List components = record.getComponents();
            for (int i = 0; i < components.size(); i++) {
                OutputFieldData component = (OutputFieldData) components.get(i);
                String componentValue = component.getValue();
                dataStringBuilder
                        .append("[")
                        .append(componentValue)
                        .append("]");
            }
        }
        return VRMUtility.getSHACheckSum(dataStringBuilder.toString());
    }
}
