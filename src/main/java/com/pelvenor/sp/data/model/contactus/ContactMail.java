package com.pelvenor.sp.data.model.contactus;

/**
 * The contact e-mail of the contact details. Nothing reads its fields.
 */
public class ContactMail {
}
