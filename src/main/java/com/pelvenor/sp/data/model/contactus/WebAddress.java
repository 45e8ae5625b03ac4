package com.pelvenor.sp.data.model.contactus;

/**
 * A web address of the contact details (also the shape of "reachUs"). Nothing reads its fields.
 */
public class WebAddress {
}
