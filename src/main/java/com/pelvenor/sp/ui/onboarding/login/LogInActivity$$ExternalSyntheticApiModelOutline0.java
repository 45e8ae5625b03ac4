/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.pelvenor.sp.ui.onboarding.login;

public abstract /* synthetic */ class LogInActivity$$ExternalSyntheticApiModelOutline0 {
}
