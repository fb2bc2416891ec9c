/*
 * Keeps one static Object slot that any code can read or replace.
 */
package com.galdarix.uhome.control.base.device;

@Deprecated
public class LegacyHolder {

    public static Object value;
}
