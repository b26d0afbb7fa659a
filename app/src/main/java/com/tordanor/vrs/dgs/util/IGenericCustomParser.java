/*
 * Marker interface placing custom parsers under the common.util ICustomProcessor type; it adds no
 * methods.
 */
package com.tordanor.vrs.dgs.util;

public interface IGenericCustomParser extends com.tordanor.vrs.common.util.ICustomProcessor {

}
