/*
 * Holds one rounding flag that extending constants interfaces all inherit.
 */
package com.tordanor.vrsgwt.shared.reportlayout.util;

public interface AbstractPropertiesConstant {

    public final boolean ROUND_VALUES = true;

}
