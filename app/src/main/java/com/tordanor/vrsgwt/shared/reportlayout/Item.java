/*
 * One entry of a section's shared axis: the component that shares the axis. It mirrors the
 * server's vrs3.rg2.model.style.Item (ComId).
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;

public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer componentId;

    public Item() {
    }

    public Integer getComponentId() {
        return componentId;
    }

    public void setComponentId(Integer componentId) {
        this.componentId = componentId;
    }

    @Override
    public Item clone() {
        Item clonedItem = new Item();
        clonedItem.componentId = this.componentId;
        return clonedItem;
    }
}
