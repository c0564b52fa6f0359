/*
 * Stand-in for the Facebook and Google sign-in services, a plain one that lets the app's social
 * sign-up run; no provider is reached. Its accounts are known by their e-mail.
 *
 * Its own sign-in page, GET /signin/facebook?email=E or /signin/google?email=E, hands out an access
 * token for that e-mail and answers with the provider's redirect to the app's sign-in dialog: a 302
 * whose Location is the redirect address with #access_token=TOKEN&...&expires_in=...
 * The app's profile requests come here through the server setting: GET /me?access_token=T (the
 * Facebook profile) answers {"email"}, GET /plus/v1/people/me?access_token=T (the Google
 * profile) answers {"emails": [{"value"}]}; a token this stand-in did not hand out for that
 * provider is refused. The account endpoints ask emailFor when a sign-up carries a social network.
 */
package com.tallavik.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SocialSignIn {
    /** The providers as a sign-up's social network names them. */
    static final String FACEBOOK = "Facebook";
    static final String GOOGLE = "Google+";

    /** Access token -> {provider, e-mail}. */
    private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();

    private SocialSignIn() {
    }

    static void register(StubServer server) {
        server.route("/signin/", SocialSignIn::signIn)
              .route("/me", SocialSignIn::profile)
              .route("/plus/v1/people/me", SocialSignIn::profile);
    }

    /** The e-mail whose sign-in was handed this provider's token, or null. */
    static String emailFor(String provider, String token) {
        String[] owner = token == null ? null : tokens.get(token);
        return owner != null && owner[0].equals(provider) ? owner[1] : null;
    }

    static void signIn(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String email = StubServer.decodeForm(ex.getRequestURI().getRawQuery()).get("email");
        boolean google = path.equals("/signin/google");
        if (email == null || email.isEmpty() || !(google || path.equals("/signin/facebook"))) {
            StubServer.reply(ex, 400, "text/plain", "Sign in at /signin/facebook or /signin/google with an email");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[] {google ? GOOGLE : FACEBOOK, email});
        ex.getResponseHeaders().set("Location", google
                ? "https://auth.company.example#access_token=" + token + "&token_type=Bearer&expires_in=3600"
                : "https://www.facebook.com/connect/login_success.html#access_token=" + token + "&expires_in=5183999");
        StubServer.reply(ex, 302, "text/plain", "");
    }

    static void profile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean google = path.startsWith("/plus/");
        if (!google && !path.equals("/me")) {
            StubServer.reply(ex, 404, "text/plain", "No stand-in for " + path);
            return;
        }
        String email = emailFor(google ? GOOGLE : FACEBOOK,
                StubServer.decodeForm(ex.getRequestURI().getRawQuery()).get("access_token"));
        if (email == null) {
            StubServer.reply(ex, google ? 401 : 400, "application/json", google
                    ? "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}"
                    : "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
        } else if (google) {
            StubServer.reply(ex, 200, "application/json", "{\"emails\":[{\"value\":\"" + email + "\",\"type\":\"account\"}]}");
        } else {
            StubServer.reply(ex, 200, "application/json", "{\"email\":\"" + email + "\"}");
        }
    }
}
