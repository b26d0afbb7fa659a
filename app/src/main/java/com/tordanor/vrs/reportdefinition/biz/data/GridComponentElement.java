/*
 * Base for grid styling elements, supplying sequence numbers for XML ordering and
 * reflection-driven handling of the subclass's useUlStyle flags. Each routine scans the methods
 * declared on the runtime subclass and matches them by name prefix. It can set every flag, copy
 * flags from another element, test whether any applicable flag is off, or, for each flag that is
 * on, call applyUlStyle<Name>. A merge goes further and also takes the style's own flag value.
 * Flag setting and copying log failures and carry on, while apply and merge turn reflection
 * failures into VermilionFatalException with code 10.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
  * The VRSReportDefinition abstract class relating to grid component elements.
  */
public abstract class GridComponentElement {

    /**
     * Shared logger: reflection failures in setting, copying and checking flags are logged here
     * rather than thrown.
     */
    private static Log          log                          =
        LogFactory.getLog(GridComponentElement.class);

    /**
     * Matching uses startsWith and equals, which are case-sensitive, so subclass methods must
     * spell the prefix with "Ul", not "UL".
     */
    private static final String GET_UL_STYLE_PREFIX          = "getUseUlStyle";
    private static final String SET_UL_STYLE_PREFIX          = "setUseUlStyle";
    private static final String APPLY_UL_STYLE_PREFIX       = "applyUlStyle";
    /**
     * Flag getters with these names are skipped by changesFromULValueExist under the conditions
     * coded there.
     */
    private static final String GET_UL_STYLE_CELL_VALUE      = "getUseUlStyleCellValue";
    private static final String GET_UL_STYLE_CELL_VALUE_FORMAT =
        "getUseUlStyleCellValueFormat";
    private static final String GET_UL_STYLE_HIDE_IF_GRID_PT1 = "getUseUlStyleHideIfGridPt1";
    private static final String GET_UL_STYLE_HIDE_IF_NOT_GRID_PT1 =
        "getUseUlStyleHideIfNotGridPt1";
    private static final String GET_UL_STYLE_HIDE_IF_PG_TOP =
        "getUseUlStyleHideIfPgTop";
    private static final String GET_UL_STYLE_HIDE_IF_NOT_PG_TOP =
        "getUseUlStyleHideIfNotPgTop";

    /**
     * Shared one-element argument arrays passed to Method.invoke for boolean setters; nothing here
     * changes their contents.
     */
    private static Object[]     argTrue                      = { new Boolean(true)
                                                                    };
    private static Object[]     argFalse                     = { new Boolean(false)
                                                                    };


    /**
     * Used as the position in the XML file
     */
    private int seqNo;

    /**
     * The position of the reference object in a list within the XML file
     */
    private int refSeqNo;

    /**
     * @return the refSeqNo
     */
    public int getRefSeqNo() {
        return refSeqNo;
    }

    /**
     * @return the seqNo
     */
    public int getSeqNo() {
        return seqNo;
    }

    /**
     * @param refSeqNo the refSeqNo to set
     */
    public void setRefSeqNo(int refSeqNo) {
        this.refSeqNo = refSeqNo;
    }

    /**
     * @param seqNo the seqNo to set
     */
    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }


    /**
     * Sets all UseULStyle... flags to the specified value.
     */
    public void setUseULStyleFlags(boolean val) {

        // Iterate through the methods of this component element.
        Method[] methods  = getClass().getDeclaredMethods();
        Method   method   = null;
        String   methodName = null;

        // getDeclaredMethods on the runtime class lists only that subclass's own methods, not
        // inherited ones, so flags declared in a superclass are not reached. The order of methods
        // is unspecified, but each setter touches only its own field.
        for(int i=0; i < methods.length; i++) {

            method      = methods[i];
            methodName  = method.getName();

            // Look for method name setUseULStyle... in this class.
            if (methodName.startsWith(SET_UL_STYLE_PREFIX)) {
                try {
                    // Each matching setter must take a single boolean. A failure is logged, the
                    // loop goes on, and any flags not yet reached are still set.
                    method.invoke(this, val ? argTrue : argFalse);
                }
                catch (Exception e) {
                    log.error("Unable to set useULStyle flags on grid component");
                }
            }
        }

    }

    /**
     * Copies all UseULStyle... flags from that to this.
     */
    public void copyUseULStyleFlags(GridComponentElement that) {

        // Iterate through the "set" methods of this component element.
        Method[] methods  = getClass().getDeclaredMethods();
        for(int i=0; i < methods.length; i++) {

            Method   method     = methods[i];
            Method   getMethod  = null;
            String   methodName = method.getName();

            // Look for method name setUseULStyle... in this class.
            if (methodName.startsWith(SET_UL_STYLE_PREFIX)) {

                // For example, setUseUlStyleColWidth becomes getUseUlStyleColWidth. replaceFirst
                // treats the prefix as a regex, but it has no special characters.
                String getMethodName =
                    methodName.replaceFirst(SET_UL_STYLE_PREFIX,
                                            GET_UL_STYLE_PREFIX);

                try {
                    // The getter is looked up on that's runtime class. If that class does not
                    // declare it, the error is logged and this flag stays unchanged.
                    getMethod = that.getClass().getDeclaredMethod(getMethodName);
                }
                catch (Exception e) {
                    log.error("Unable match getter method to setter " +
                              methodName + " on grid component element");
                    continue;
                }

                if (getMethod != null) {

                    try {
                        // Set on this instance the value got of that instance.
                        method.invoke(this, getMethod.invoke(that));
                    }
                    catch (Exception e) {
                        log.error("Unable to set useULStyle flags on grid component");
                    }

                }
            }

        }

    }

    /**
     * Checks the UseULStyle... flags to see if any of the column/cell styling values is set
     * to override (be different from) its underlying style. Cell value flags are only checked
     * when the underlying style is not a default one.
     */
    public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg, boolean isHeaderRow, boolean isGroupHeaderRow) {

        // Stays false unless a flag that applies is found to be false.
        boolean changesExist = false;

        // Iterate through the "getUseUlStyle" methods of this component element.
        Class            thisClass  =  getClass();
        Method[]         methods    =  thisClass.getDeclaredMethods();

        for(int i=0; i < methods.length; i++) {

            Method method = methods[i];

            String methodName = method.getName();


            // Look for method name getUseULStyle... in this class, return type boolean, having applicable underlying style.
            if (!methodName.startsWith(GET_UL_STYLE_PREFIX) || method.getReturnType() != boolean.class ) { continue; }

            // Check if underlying style is a default style, for those tests where this is relevant.
            if (iRefStyleDefnDefltFlg != 0 &&
                (methodName.equals(GET_UL_STYLE_CELL_VALUE) || methodName.equals(GET_UL_STYLE_CELL_VALUE_FORMAT))) { continue; }

            try {

                // Get the underlying style flag value.
                Boolean applyULStyle = (Boolean)method.invoke(this);

                // "Hide cell if..." fields are not relevant if style is not for the relevant kind of row.
                if (!isHeaderRow      && (methodName.equals(GET_UL_STYLE_HIDE_IF_GRID_PT1) || methodName.equals(GET_UL_STYLE_HIDE_IF_NOT_GRID_PT1)) ) { continue; }
                if (!isGroupHeaderRow &&  methodName.equals(GET_UL_STYLE_HIDE_IF_PG_TOP ))                                                           { continue; }
                if (!isGroupHeaderRow && !isHeaderRow && methodName.equals(GET_UL_STYLE_HIDE_IF_NOT_PG_TOP))                                        { continue; }

                // If for any field the underlying style flag is false, the value differs
                // from the underlying style and then return true.
                if (!applyULStyle) {
                    changesExist = true;
                    break;
                }

            }
            catch (Exception e) {
                // An invocation failure is logged and counted as no change for that flag.
                log.error("Unable to get useULStyle flags on grid component");
            }
        }

        return changesExist;

    }

    /**
     * Apply underlying styling to this element if its useUlStyle... flags are set true.
     */
    public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
        applyULStyle(this, ulStyleElement, GridComponentElement.class);
    }

    /**
     * Apply underlying styling to an element (of this or another element class) if its
     * useUlStyle... flags are set true.
     */
    public static void applyULStyle(Object element, Object ulStyleElement, Class elementClass) throws VermilionFatalException {

        // Check if the underlying style is a compatible instance.
        Class thisClass = element.getClass();
        // isInstance fails for null or for an element of another class, but passes for a subclass
        // of the runtime class. Because of this check, the casts inside applyUlStyle methods
        // succeed.
        if (!thisClass.isInstance(ulStyleElement)) {
            throw new VermilionFatalException("Component element class mismatch. Cannot apply underlying style.", 10);
        }

        // Iterate through the "get" methods of this component element.
        Method[] methods  = thisClass.getDeclaredMethods();
        for(int i=0; i < methods.length; i++) {

            Method method = methods[i];
            String methodName = method.getName();

            // Look for method name getUseULStyle... in this class.
            if (!methodName.startsWith(GET_UL_STYLE_PREFIX) || method.getReturnType() != boolean.class ) { continue; }

            try {

                // Get the underlying style flag value.
                Boolean applyULStyle = (Boolean)method.invoke(element);

                // If it's true, apply the underlying style element values for this field.
                if (applyULStyle) {

                    // Get the corresponding "applyUlStyle.." method name.
                    String            fieldName       = methodName.substring(GET_UL_STYLE_PREFIX.length());
                    // For example, getUseUlStyleColWidth gives the field name ColWidth and the
                    // method applyUlStyleColWidth.
                    String            applyMethodName = APPLY_UL_STYLE_PREFIX + fieldName;
                    // The apply method must be declared on the same class and take exactly one
                    // GridComponentElement. If it is missing, the whole call fails, unlike in
                    // setUseULStyleFlags and copyUseULStyleFlags.
                    Method            applyMethod     = thisClass.getDeclaredMethod(applyMethodName, new Class[]{ elementClass } );

                    // Invoke the method (on this object) to apply underlying style from ulStyleElement.
                    applyMethod.invoke(element, ulStyleElement);

                }

            }
            catch (NoSuchMethodException nsme) {
                // A failure stops the loop, so fields whose flags came earlier in the unspecified
                // method order may already have been applied.
                throw new VermilionFatalException("Error applying underlying style: " + nsme, 10, nsme);}
            catch (IllegalAccessException iae) {
                throw new VermilionFatalException("Error applying underlying style: " + iae, 10, iae);}
            catch (InvocationTargetException ite) {
                throw new VermilionFatalException("Error applying underlying style: " + ite, 10, ite);
            }

        }

    }

    /**
     * Merge underlying styling to this element.
     */
    public void mergeULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
        mergeULStyle(this, ulStyleElement, GridComponentElement.class);
    }

    /**
     * Merge underlying styling to an element (of this or another element class).
     */
    public static void mergeULStyle(Object element, Object ulStyleElement, Class elementClass) throws VermilionFatalException {

        // Check if the underlying style is a compatible instance.
        Class thisClass = element.getClass();
        // The same compatibility check as applyULStyle: null or an element of another class is
        // rejected with code 10.
        if (!thisClass.isInstance(ulStyleElement)) {
            throw new VermilionFatalException("Component element class mismatch. Cannot merge underlying style.", 10);
        }

        // Iterate through the "get" methods of this component element.
        Method[] methods  = thisClass.getDeclaredMethods();

        for(int i=0; i < methods.length; i++) {

            Method method = methods[i];

            String methodName = method.getName();

            // Look for method name getUseULStyle... in this class.
            if (!methodName.startsWith(GET_UL_STYLE_PREFIX) || method.getReturnType() != boolean.class ) { continue; }

            try {

                // Get the underlying style flag value.
                Boolean applyULStyle = (Boolean)method.invoke(element);

                // If it's true, apply the underlying style element values for this field.
                if (applyULStyle) {

                    // Get the corresponding "applyUlStyle.." method name.
                    String fieldName       = methodName.substring(GET_UL_STYLE_PREFIX.length());
                    String applyMethodName = APPLY_UL_STYLE_PREFIX + fieldName;
                    Method applyMethod     = thisClass.getDeclaredMethod(applyMethodName,  new Class[]{ elementClass } );

                    // Invoke the method (on this object) to apply underlying style from ulStyleElement.
                    applyMethod.invoke(element, ulStyleElement);

                    // Get the useULStyle flag value on the underlying style element.
                    Method getUseULStyle_onStyle = ulStyleElement.getClass().getDeclaredMethod(methodName);
                    // Reads the style element's own flag through the same getter name, looked up
                    // on the style's class.
                    Boolean applyULStyle_onStyle = (Boolean)getUseULStyle_onStyle.invoke(ulStyleElement);

                    // Set the useULStyle flag in this element to match the underlying style.
                    String    setMethodName = SET_UL_STYLE_PREFIX + fieldName;
                    // This element's flag becomes the style's flag. If the style itself still
                    // inherits the field (its flag is true), the flag stays true, so a later merge
                    // with the next style level can fill it in. If the style owns the value, the
                    // flag becomes false. For example, a true ColWidth flag merged with a style
                    // whose ColWidth flag is false copies both width values and ends false.
                    Method    setMethod     = thisClass.getDeclaredMethod(setMethodName, new Class[]{ boolean.class} );
                    setMethod.invoke(element, applyULStyle_onStyle);

                }

            }
            catch (NoSuchMethodException  nsme){
                throw new VermilionFatalException("Error merging underlying style: " + nsme, 10, nsme);}
            catch (IllegalAccessException iae){
                throw new VermilionFatalException("Error merging underlying style: " + iae, 10, iae);}
            catch (InvocationTargetException ite) {
                throw new VermilionFatalException("Error merging underlying style: " + ite, 10, ite);
            }

        }

    }


    /**
     * Creates XML from the object
     * @param borderList list of VRSBorderDefinition objects
     */
    public abstract void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList);

    /**
     * Return element description for this object to GUI.
     */
    public abstract String getElementDescription();

    /**
     * Change the measurement unit of the object
     */
    public abstract void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit);



    /**
     * Return element description for this object to GUI single-quoted.
     */
    public String getElementDescriptionQuoted() {
        // Uses the no-argument description that each subclass supplies.
        return VRMUtility.escapeSingleQuotes(getElementDescription());
    }


}
