/*
 * Concrete AbstractDataList whose only constructor wraps a caller-supplied row list.
 */
package com.tordanor.vrs.core.biz.data;

import java.util.ArrayList;

public class DataList extends AbstractDataList {

	public DataList(ArrayList list) {
		super(list);
	}
}
