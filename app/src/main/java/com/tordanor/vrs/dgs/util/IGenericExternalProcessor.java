/*
 * Marker interface placing external processors under the common.util ICustomProcessor type; it
 * adds no methods.
 */
package com.tordanor.vrs.dgs.util;

public interface IGenericExternalProcessor extends com.tordanor.vrs.common.util.ICustomProcessor {

}
