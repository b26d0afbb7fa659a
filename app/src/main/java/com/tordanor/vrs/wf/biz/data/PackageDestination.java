/*
 * Says where and how a finished package is delivered: a delivery method code, email delivery
 * options, a copy folder, and a custom processor's class name and display name. Each field is
 * independent; nothing here decides which fields matter for a given method code.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.wf.util.EmailDeliveryOptions;

import java.io.Serializable;

public class PackageDestination implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String deliveryMethodCode;
    /**
     * Built eagerly so getEmailDeliveryOptions returns an instance on a new object, whatever the
     * delivery method code is.
     */
    private EmailDeliveryOptions emailDeliveryOptions = new EmailDeliveryOptions();
    private String copyFolder;
    private String customProcessorClass;
    private String customProcessorName;

    public String getDeliveryMethodCode ()
    {
        return deliveryMethodCode;
    }

    public void setDeliveryMethodCode (String deliveryMethodCode)
    {
        this.deliveryMethodCode = deliveryMethodCode;
    }

    public EmailDeliveryOptions getEmailDeliveryOptions ()
    {
        return emailDeliveryOptions;
    }

    /**
     * Replaces the whole options object; setting null makes the getter return null.
     */
    public void setEmailDeliveryOptions (EmailDeliveryOptions emailDeliveryOptions)
    {
        this.emailDeliveryOptions = emailDeliveryOptions;
    }

    public String getCopyFolder ()
    {
        return copyFolder;
    }

    public void setCopyFolder (String copyFolder)
    {
        this.copyFolder = copyFolder;
    }

    public String getCustomProcessorClass ()
    {
        return customProcessorClass;
    }

    public void setCustomProcessorClass (String customProcessorClass)
    {
        // Stored only as a class-name string; this class never loads or instantiates it.
        this.customProcessorClass = customProcessorClass;
    }

    public String getCustomProcessorName ()
    {
        return customProcessorName;
    }

    public void setCustomProcessorName (String customProcessorName)
    {
        this.customProcessorName = customProcessorName;
    }

}
