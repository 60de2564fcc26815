/*
 * Server answer that carries only the common success and error fields.
 */
package ru.dalnedor.otf.core.webService.result;

public class AvailableTimeResult extends CommonResult {
}
