/*
 * Describes one obligation output: an integer id plus four strings for its output format, sign-off
 * type, delivery method and delivery properties. It can be built empty and filled through setters,
 * or filled in one constructor call, and the fields are the same either way.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ObligationOutputEntryData extends SuperData
{
    private static final long serialVersionUID = 1L;

    private int iOutputId;
    private String strOutputFormat;
    private String strSignOffType;
    private String strDeliveryMethod;
    private String strDeliveryProps;

    /**
     * Leaves the id at 0 and every string null until setters are called.
     */
    public ObligationOutputEntryData()
    {

    }
    /**
     * Arguments are stored in the order given with no checks, so swapping two string arguments of
     * the same type compiles and silently stores them in the wrong fields.
     */
    public ObligationOutputEntryData(int outputId, String outputFormat, String signOffType,
                                     String deliveryMethod, String deliveryProperties)
    {
        this.iOutputId = outputId;
        this.strOutputFormat = outputFormat;
        this.strSignOffType = signOffType;
        this.strDeliveryMethod = deliveryMethod;
        this.strDeliveryProps = deliveryProperties;
    }

    public int getOutputId ()
    {
        return iOutputId;
    }

    public void setOutputId (int outputId)
    {
        this.iOutputId = outputId;
    }

    public void setOutputFormat (String outputFormat)
    {
        this.strOutputFormat = outputFormat;
    }

    public String getOutputFormat ()
    {
        return strOutputFormat;
    }

    public void setSignOffType (String signOffType)
    {
        this.strSignOffType = signOffType;
    }

    public String getSignOffType ()
    {
        return strSignOffType;
    }

    public void setDeliveryMethod (String deliveryMethod)
    {
        this.strDeliveryMethod = deliveryMethod;
    }

    public String getDeliveryMethod ()
    {
        return strDeliveryMethod;
    }

    /**
     * The stored value is an opaque string; this class never parses or splits it.
     */
    public void setDeliveryProperties (String deliveryProperties)
    {
        this.strDeliveryProps = deliveryProperties;
    }

    public String getDeliveryProperties ()
    {
        return strDeliveryProps;
    }
}
