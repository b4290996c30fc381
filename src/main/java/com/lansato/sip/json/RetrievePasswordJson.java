package com.lansato.sip.json;

/**
 * The same request as RegisterJson (userName, password, verification), under the name its callers use.
 */
public class RetrievePasswordJson extends RegisterJson {
}
