/*
 * Carries one SSO configuration and converts it to and from JSON under the same keys, so toJson
 * output read back by fromJson gives the same fields. Domain, client id, authorization endpoint
 * and token endpoint are required when reading. The userinfo and public-key endpoints are optional
 * and stay null when absent.
 */
package sso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single sign-on set-up of an organisation, as the server lists it for an email's domain: the
 * OpenID Connect endpoints and the client id the app signs in with.
 */
public class SsoConfig {

    private final String domain;
    private final String clientId;
    private final String authorizationEndpoint;
    private final String tokenEndpoint;
    private final String userInfoEndpoint;
    private final String publicKeyEndpoint;

    public SsoConfig(String domain, String clientId, String authorizationEndpoint, String tokenEndpoint,
                     String userInfoEndpoint, String publicKeyEndpoint) {
        this.domain = domain;
        this.clientId = clientId;
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
        this.userInfoEndpoint = userInfoEndpoint;
        this.publicKeyEndpoint = publicKeyEndpoint;
    }

    public static SsoConfig fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException for a missing required key, so a partial configuration is
        // refused as a whole.
        return new SsoConfig(json.getString("domain"), json.getString("client_id"),
                json.getString("authorization_endpoint"), json.getString("token_endpoint"),
                json.optString("userinfo_endpoint", null), json.optString("public_key_endpoint", null));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("client_id", clientId);
            json.put("authorization_endpoint", authorizationEndpoint);
            json.put("token_endpoint", tokenEndpoint);
            // putOpt skips null values, so an absent optional endpoint writes no key, and fromJson
            // reads it back as null.
            json.putOpt("userinfo_endpoint", userInfoEndpoint);
            json.putOpt("public_key_endpoint", publicKeyEndpoint);
        } catch (JSONException e) {
            // Wrapped as unchecked so toJson declares no exception; with fixed non-null keys and
            // string values, put has no case here that throws.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getDomain() {
        return domain;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String getUserInfoEndpoint() {
        return userInfoEndpoint;
    }

    public String getPublicKeyEndpoint() {
        return publicKeyEndpoint;
    }

    @Override
    public String toString() {
        // Only the domain and client id appear; the endpoints are left out of the text.
        return "SsoConfig{domain='" + domain + "', clientId='" + clientId + "'}";
    }
}
