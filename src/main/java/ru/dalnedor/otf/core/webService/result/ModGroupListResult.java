/*
 * Answer holding only the inherited common success and error fields.
 */
package ru.dalnedor.otf.core.webService.result;

public class ModGroupListResult extends CommonResult {
}
