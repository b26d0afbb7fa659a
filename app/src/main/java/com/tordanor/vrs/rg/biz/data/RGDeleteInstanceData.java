/*
 * Declares a type with no members of its own; everything it holds or does comes from ViewCompData.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class RGDeleteInstanceData extends ViewCompData {}
