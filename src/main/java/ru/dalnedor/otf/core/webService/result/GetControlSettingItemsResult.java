/*
 * Answer with settings and templates maps, inherited unchanged from ApplicationSettingsResult.
 */
package ru.dalnedor.otf.core.webService.result;

public class GetControlSettingItemsResult extends ApplicationSettingsResult {
}
