/*
 * Empty class: it declares no fields, constants or methods for callers to use.
 */
package com.tordanor.vrs.webservices.util;

public class WebServicesActionTypes 
{	

}
