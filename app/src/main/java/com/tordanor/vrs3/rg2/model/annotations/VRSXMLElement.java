/*
 * Marks public fields of SAXElementHandler subclasses: complexType hands the element to a child
 * handler or list entry, and isDynamicBindingSupported sends it to a subclass hook.
 */
package com.tordanor.vrs3.rg2.model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that is used by the SAXParser to identify various XML elements
 * and their related parsing actions.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface VRSXMLElement {
	boolean complexType() default false;
	boolean isDynamicBindingSupported() default false;
}
