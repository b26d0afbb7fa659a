/*
 * A Serializable type with no state besides its serialVersionUID constant.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import java.io.Serializable;

public class RgReportComponentDstDTO implements Serializable
{
    private static final long serialVersionUID = 6928688643806414813L;
}
