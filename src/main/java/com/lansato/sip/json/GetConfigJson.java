package com.lansato.sip.json;

/**
 * The same request as GetBindListJson (userName, password), under the name its callers use.
 */
public class GetConfigJson extends GetBindListJson {
}
