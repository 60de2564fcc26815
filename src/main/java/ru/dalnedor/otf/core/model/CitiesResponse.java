/*
 * Adds no fields, so only the CommonResult status is read from this answer.
 */
package ru.dalnedor.otf.core.model;

import ru.dalnedor.otf.core.webService.result.CommonResult;

public class CitiesResponse extends CommonResult {
}
