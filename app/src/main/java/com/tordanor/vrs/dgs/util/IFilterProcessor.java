/*
 * Marker interface placing filter processors under the common.util ICustomProcessor type; it adds
 * no methods.
 */
package com.tordanor.vrs.dgs.util;

public interface IFilterProcessor extends com.tordanor.vrs.common.util.ICustomProcessor {

}
