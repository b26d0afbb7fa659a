/*
 * Base for grid and raw styling elements, supplying sequence numbers for XML ordering, the
 * gridComponentXMLUtility writer used by appendXML(), and the copy of base fields for deepClone.
 * Subclasses set, copy and check their own useUlStyle flags. applyULStyle and mergeULStyle are
 * reflection-driven: for each getUseUlStyle<Name> flag that is on they call applyUlStyle<Name>,
 * and a merge also takes the style's own flag value. Reflection failures become
 * VermilionFatalException with code 10.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
  * The VRSReportDefinition abstract class relating to grid component elements.
  */
public abstract class GridComponentElement {

    /**
     * Matching uses startsWith and equals, which are case-sensitive, so subclass methods must
     * spell the prefix with "Ul", not "UL".
     */
    private static final String GET_UL_STYLE_PREFIX          = "getUseUlStyle";
    private static final String SET_UL_STYLE_PREFIX          = "setUseUlStyle";
    private static final String APPLY_UL_STYLE_PREFIX       = "applyUlStyle";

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
     * The writer that appendXML() sends this element's XML to; set by the owning component before
     * each write.
     */
    protected GridComponentXMLUtility gridComponentXMLUtility;

    /**
     * @param gridComponentXMLUtility the writer to set
     */
    public void setGridComponentXMLUtility(GridComponentXMLUtility gridComponentXMLUtility) {
        this.gridComponentXMLUtility = gridComponentXMLUtility;
    }

    /**
     * Copies the fields held here into a new element made by a subclass's deepClone.
     */
    protected void deepCloneBase(GridComponentElement newElement) {
        newElement.seqNo = seqNo;
        newElement.refSeqNo = refSeqNo;
    }

    /**
     * Sets all UseULStyle... flags to the specified value.
     */
    public abstract void setUseULStyleFlags(boolean val);

    /**
     * Copies all UseULStyle... flags from that to this.
     */
    public abstract void copyUseULStyleFlags(GridComponentElement that);

    /**
     * Checks the UseULStyle... flags to see if any of the styling values is set to override (be
     * different from) its underlying style.
     */
    public abstract boolean changesFromULValueExist(int iRefStyleDefnDefltFlg);

    /**
     * Apply underlying styling to this element if its useUlStyle... flags are set true.
     */
    public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {

        // Check if the underlying style is a compatible instance.
        Class thisClass = getClass();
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
                Boolean applyULStyle = (Boolean)method.invoke(this);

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
                    Method            applyMethod     = thisClass.getDeclaredMethod(applyMethodName, new Class[]{ GridComponentElement.class } );

                    // Invoke the method (on this object) to apply underlying style from ulStyleElement.
                    applyMethod.invoke(this, ulStyleElement);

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

        // Check if the underlying style is a compatible instance.
        Class thisClass = getClass();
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
                Boolean applyULStyle = (Boolean)method.invoke(this);

                // If it's true, apply the underlying style element values for this field.
                if (applyULStyle) {

                    // Get the corresponding "applyUlStyle.." method name.
                    String fieldName       = methodName.substring(GET_UL_STYLE_PREFIX.length());
                    String applyMethodName = APPLY_UL_STYLE_PREFIX + fieldName;
                    Method applyMethod     = thisClass.getDeclaredMethod(applyMethodName,  new Class[]{ GridComponentElement.class } );

                    // Invoke the method (on this object) to apply underlying style from ulStyleElement.
                    applyMethod.invoke(this, ulStyleElement);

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
                    setMethod.invoke(this, applyULStyle_onStyle);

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
    public abstract void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle);

    /**
     * Creates XML from the object through the gridComponentXMLUtility writer. Elements without a
     * writer form of their own write their list form, numbered against the writer's lists.
     */
    public void appendXML() {
        StringBuilder sbuf = new StringBuilder();
        appendXML(sbuf, gridComponentXMLUtility.getColourList(), gridComponentXMLUtility.getFontFaceList(),
                  gridComponentXMLUtility.getFontStyleList(), gridComponentXMLUtility.getBorderList(), false);
        gridComponentXMLUtility.append(sbuf);
    }

    /**
     * Returns an independent copy of this element.
     */
    public abstract GridComponentElement deepClone();

    /**
     * Return element description for this object to GUI.
     */
    public abstract String getElementDescription();

    /**
     * Change the measurement unit of the object
     */
    public abstract void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit);




}
