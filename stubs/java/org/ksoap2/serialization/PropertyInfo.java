// Stand-in for the ksoap2 PropertyInfo type constants: only the constants the app passes to
// com.support.parser.SoapHelper.Builder.addProperty as the type of a SOAP property.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
}
