/*
 * Answer type with nothing beyond CommonResult's success and error fields.
 */
package ru.dalnedor.otf.core.webService.result;

public class ModItemListResult extends CommonResult {
}
