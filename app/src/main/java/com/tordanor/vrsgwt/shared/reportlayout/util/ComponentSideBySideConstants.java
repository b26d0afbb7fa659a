/*
 * Side-by-side defaults for components, using the distinct int codes 0, 1 and 2 for a component's
 * side-by-side state.
 */
package com.tordanor.vrsgwt.shared.reportlayout.util;

public interface ComponentSideBySideConstants extends AbstractPropertiesConstant {

    public final boolean COMPONENT_SBS_AUTOMATIC_WIDTH = true;
    public final int THIS_AND_NEXT_SBS = 1;
    public final int LAST_IN_SBS_SQ = 2;
    public final int NOT_SBS = 0;

}
