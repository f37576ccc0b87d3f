/*
 * Holds the signed-in user's name, picture URL and username. fromJson builds it from token claims
 * and insists on a username. The Builder builds one with no checks, so only fromJson guarantees a
 * non-null username.
 */
package session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in SSO user, from the OpenID Connect claims of the userinfo answer or the ID token.
 */
public class SsoSession {

    private final String name;
    private final String imageUrl;
    private final String username;

    private SsoSession(String name, String imageUrl, String username) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.username = username;
    }

    /**
     * Reads the standard claims: "email" (or "preferred_username") is the username, "name" the
     * display name and "picture" the image. A claim set with no username is refused.
     */
    public static SsoSession fromJson(JSONObject claims) throws JSONException {
        // email wins over preferred_username. When neither is present, the null fallback passes
        // through and is refused below.
        String username = claims.optString("email", claims.optString("preferred_username", null));
        if (username == null) {
            throw new JSONException("No email or preferred_username claim");
        }
        // name and picture stay null when the claims lack them.
        return new SsoSession(claims.optString("name", null), claims.optString("picture", null), username);
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Fluent setters return this; any field left unset is null in the built session.
     */
    public static class Builder {
        private String name;
        private String imageUrl;
        private String username;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public SsoSession build() {
            return new SsoSession(name, imageUrl, username);
        }
    }
}
