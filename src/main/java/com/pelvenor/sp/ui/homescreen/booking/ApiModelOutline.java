/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.pelvenor.sp.ui.homescreen.booking;

public abstract class ApiModelOutline {
}
