package com.pelvenor.sp.data.model.LoginResponse;

/**
 * The driver's last known position as the server keeps it ("currentDriverLocation"). The app
 * reads none of its fields.
 */
public class CurrentDriverLocation {
}
