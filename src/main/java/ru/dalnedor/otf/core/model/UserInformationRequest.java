/*
 * Empty request type that declares no fields of its own.
 */
package ru.dalnedor.otf.core.model;

public class UserInformationRequest {
}
