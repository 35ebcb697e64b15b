/*
 * Round-trip test of the token encoder. Each field written into a token comes back unchanged from
 * decodeToken, and the unset TreeData comes back as empty text. A token with one character
 * changed, or text that is too short, is refused.
 */
package cn.fenrovex.agp.module.security.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.utils.Endecrypt;
import cn.fenrovex.agp.service.model.sys.AuthenticationTokenInfo;

import org.junit.jupiter.api.Test;

class AuthenticationTokensEncoderTest {

    final IAuthenticationTokensEncoder encoder = new IAuthenticationTokensEncoder.AuthenticationTokensEncoder();

    @Test
    void aTokenCarriesItsLogInAndRefusesAnyChange() {
        AuthenticationTokenInfo info = new AuthenticationTokenInfo();
        info.AuthAccessName = "LocalProvider";
        info.AuthMode = "acpLocal";
        info.AuthHashCode = -123456;
        info.AppId = "demo";
        info.UserToken = "u1";
        info.UserOwner = "owner";
        info.WorkNo = "admin";
        info.MemberNo = "m1";
        info.ClientInfo = "127.0.0.1 浏览器";
        String token = encoder.encodeToken(info);

        AuthenticationTokenInfo read = new AuthenticationTokenInfo();
        assertTrue(encoder.decodeToken(token, read));
        assertEquals("LocalProvider", read.AuthAccessName);
        assertEquals("acpLocal", read.AuthMode);
        assertEquals(-123456, read.AuthHashCode);
        assertEquals("demo", read.AppId);
        assertEquals("", read.TreeData);
        assertEquals("u1", read.UserToken);
        assertEquals("owner", read.UserOwner);
        assertEquals("admin", read.WorkNo);
        assertEquals("m1", read.MemberNo);
        assertEquals("127.0.0.1 浏览器", read.ClientInfo);
        // the escaped form the user carries decodes too
        assertTrue(encoder.decodeToken(Endecrypt.escape(token), new AuthenticationTokenInfo()));
        // The auth mode is read straight from the token text.
        assertEquals("acpLocal", encoder.getAuthModeFromTokens(token));

        // Position 20 is replaced with a different letter ('A', or 'B' if it already was 'A'), so
        // the token differs in exactly one place. Both decoding and the mode lookup must then
        // fail.
        char c = token.charAt(20);
        String changed = token.substring(0, 20) + (c == 'A' ? 'B' : 'A') + token.substring(21);
        assertFalse(encoder.decodeToken(changed, new AuthenticationTokenInfo()));
        assertNull(encoder.getAuthModeFromTokens(changed));
        // Input that is too short returns false instead of throwing.
        assertFalse(encoder.decodeToken("short", new AuthenticationTokenInfo()));
    }
}
