/*
 * Stand-in for com.iplanet.sso.SSOTokenManager of the OpenSSO / Access Manager client SDK. The
 * served SDK (org.openidentityplatform.openam:openam-clientsdk) asks a running OpenAM server's
 * session service for every token, and no such server can be had here. This stand-in is that
 * session service in the JVM: createSSOToken(Principal, String) opens a session for a principal
 * (it keeps no user directory, so the password check of the real sign-in is not made), and
 * createSSOToken(String) / createSSOToken(HttpServletRequest) find an open session by its id, as
 * the real manager does; an unknown id is refused with an SSOException.
 */
package com.iplanet.sso;

import java.security.Principal;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SSOTokenManager {

    /** Cookie name setting of the real SDK, and its default. */
    private static final String COOKIE_NAME_PROPERTY = "com.iplanet.am.cookie.name";
    private static final String DEFAULT_COOKIE_NAME = "iPlanetDirectoryPro";

    private static final SSOTokenManager INSTANCE = new SSOTokenManager();

    private final Map<String, SSOToken> sessions = new ConcurrentHashMap<String, SSOToken>();
    private final SecureRandom random = new SecureRandom();

    private SSOTokenManager() {
    }

    public static SSOTokenManager getInstance() throws SSOException {
        return INSTANCE;
    }

    /** Opens a session for the principal and returns its token. */
    public SSOToken createSSOToken(final Principal principal, String password) throws SSOException {
        if (principal == null) {
            throw new SSOException("No principal to sign in");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xff));
        }
        final String tokenId = id.toString();
        final SSOTokenID ssoTokenId = new SSOTokenID() {
            public String toString() {
                return tokenId;
            }
        };
        SSOToken token = new SSOToken() {
            public Principal getPrincipal() {
                return principal;
            }

            public SSOTokenID getTokenID() {
                return ssoTokenId;
            }
        };
        sessions.put(tokenId, token);
        return token;
    }

    /** Returns the token of the open session with this id. */
    public SSOToken createSSOToken(String tokenId) throws SSOException {
        SSOToken token = tokenId == null ? null : sessions.get(tokenId);
        if (token == null) {
            throw new SSOException("Invalid session ID " + tokenId);
        }
        return token;
    }

    /** Returns the token of the session named by the request's SSO cookie. */
    public SSOToken createSSOToken(HttpServletRequest request) throws SSOException {
        String cookieName = System.getProperty(COOKIE_NAME_PROPERTY, DEFAULT_COOKIE_NAME);
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(cookieName)) {
                    return createSSOToken(cookie.getValue());
                }
            }
        }
        throw new SSOException("No " + cookieName + " cookie on the request");
    }
}
