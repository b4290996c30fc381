package com.lansato.sip.httpssl.digest.fromhttpclient;

/**
 * One element of an HTTP {@link Header header}'s value.
 * <p>
 * Some HTTP headers (such as the set-cookie header) have values that can be
 * decomposed into multiple elements. Such headers must be in the following
 * form:
 * <p>
 *
 * <pre>
 * header  = [ element ] *( "," [ element ] )
 * element = name [ "=" [ value ] ] *( ";" [ param ] )
 * param   = name [ "=" [ value ] ]
 *
 * name    = token
 * value   = ( token | quoted-string )
 *
 * token         = 1*&lt;any char except "=", ",", ";", &lt;"&gt; and
 *                       white space&gt;
 * quoted-string = &lt;"&gt; *( text | quoted-char ) &lt;"&gt;
 * text          = any char except &lt;"&gt;
 * quoted-char   = "\" char
 * </pre>
 *
 * Any amount of white space is allowed between any part of the
 * header, element or param and is ignored. A missing value in any
 * element or param will be stored as the empty {@link String}; if
 * the "=" is also missing <var>null</var> will be stored instead.
 *
 *
 */
public interface HeaderElement {

    /**
     * Returns the name of this element.
     *
     * @return  the name of this element
     */
    String getName();

    /**
     * Returns the value of this element.
     *
     * @return  the value of this element, or <tt>null</tt>
     */
    String getValue();

    /**
     * Returns an array of all parameters contained in this element.
     *
     * @return  an array of all parameters contained in this element.
     *          May be empty, but is never <tt>null</tt>.
     */
    NameValuePair[] getParameters();

    /**
     * Finds and returns the parameter with the given name.
     *
     * @param name the name of the requested parameter
     *
     * @return the value of the parameter with the requested name,
     *              or <tt>null</tt> if none was found is none was found
     */
    NameValuePair getParameterByName(String name);

    /**
     * Returns the parameter at the given index.
     *
     * @param index the index of the requested parameter
     *
     * @return  the parameter at the given index
     */
    NameValuePair getParameter(int index);

    /**
     * Returns the number of parameters contained in this element.
     *
     * @return  the number of parameters
     */
    int getParameterCount();
}
