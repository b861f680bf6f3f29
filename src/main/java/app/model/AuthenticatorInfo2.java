/*
 * Plain holder pairing an authenticator's name and description with an integer level, all public
 * fields filled by the constructor.
 */
package app.model;

public class AuthenticatorInfo2 {
    public String name;
    public String description;
    public int level;

    public AuthenticatorInfo2(String name, String description, int level) {
        this.name = name;
        this.description = description;
        this.level = level;
    }
}
