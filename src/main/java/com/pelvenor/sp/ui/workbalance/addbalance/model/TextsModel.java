/*
 * Empty abstract type that declares no fields or methods.
 */
package com.pelvenor.sp.ui.workbalance.addbalance.model;

public abstract class TextsModel {
}
