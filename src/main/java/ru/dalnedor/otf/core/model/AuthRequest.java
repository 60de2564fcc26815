package ru.dalnedor.otf.core.model;

/**
 * Asks the server to send an SMS code to the phone.
 */
public class AuthRequest extends UserRequest {

    public AuthRequest(String phone) {
        super(phone);
    }
}
