/*
 * Declares an empty abstract class with no fields, methods or behaviour.
 */
package com.pelvenor.sp.ui.homescreen;

public abstract class HomeActivity$$ExternalSyntheticApiModelOutline1 {
}
