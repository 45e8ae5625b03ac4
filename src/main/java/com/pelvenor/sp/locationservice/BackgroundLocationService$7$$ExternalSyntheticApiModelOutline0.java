/*
 * Empty abstract type in the location service package; declares no members.
 */
package com.pelvenor.sp.locationservice;

public abstract class BackgroundLocationService$7$$ExternalSyntheticApiModelOutline0 {
}
