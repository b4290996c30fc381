/*
 * Answers a 401 by picking a scheme from the parsed WWW-Authenticate challenges, loading that
 * scheme's challenge text, and asking the scheme for the Authorization value for this method and
 * URI.
 */
package com.lansato.sip.http.client;

import java.util.Map;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthChallengeParser;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.BasicScheme;
import org.apache.commons.httpclient.auth.DigestScheme;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * Builds the Authorization value that answers the WWW-Authenticate challenge of a method that got
 * a 401: HTTP Digest when the server offers it, else Basic. commons-httpclient's schemes do the work.
 */
public class Authenticate {

    public static String getAuthenticateHeader(HttpMethod method, String uri, String user, String password)
            throws MalformedChallengeException, AuthenticationException {
        // The map's keys are lower-case scheme names, so a "Digest realm=..." header is found
        // under "digest". A header that cannot be parsed throws MalformedChallengeException, and
        // no header at all gives an empty map.
        Map<?, ?> challenges = AuthChallengeParser.parseChallenges(method.getResponseHeaders("WWW-Authenticate"));
        AuthScheme scheme;
        String challenge;
        // Digest wins when the server offers both schemes.
        if (challenges.containsKey("digest")) {
            scheme = new DigestScheme();
            challenge = (String) challenges.get("digest");
        } else if (challenges.containsKey("basic")) {
            scheme = new BasicScheme();
            challenge = (String) challenges.get("basic");
        } else {
            throw new AuthenticationException("no Digest or Basic challenge in " + challenges.keySet());
        }
        // This must run before authenticate, because it loads the realm, and for Digest the nonce,
        // that the answer is built from.
        scheme.processChallenge(challenge);
        // Returns only the header value, not the header name. Digest hashes method.getName() and
        // uri into it, so uri should be the one the retried request uses.
        return scheme.authenticate(new UsernamePasswordCredentials(user, password), method.getName(), uri);
    }
}
