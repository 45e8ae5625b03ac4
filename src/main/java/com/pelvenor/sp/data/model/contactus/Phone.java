package com.pelvenor.sp.data.model.contactus;

/**
 * The contact phone of the contact details. Nothing reads its fields.
 */
public class Phone {
}
