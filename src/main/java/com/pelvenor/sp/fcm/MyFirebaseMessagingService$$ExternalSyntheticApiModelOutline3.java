package com.pelvenor.sp.fcm;

/**
 * Empty abstract class: it declares no members and cannot be instantiated.
 */
public abstract class MyFirebaseMessagingService$$ExternalSyntheticApiModelOutline3 {}
