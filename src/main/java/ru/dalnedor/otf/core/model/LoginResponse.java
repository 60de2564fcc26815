package ru.dalnedor.otf.core.model;

/**
 * Answer of the SMS code check: the signed-in user.
 */
public class LoginResponse extends UserResponse {
}
