/*
 * Key and secret pair; TokenHelper lists the keys and hands out the first secret.
 */
package shared.onyx.service;

public class Credential {

    private String secret;
    private String key;

    public Credential(String key, String secret) {
        this.secret = secret;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

}
