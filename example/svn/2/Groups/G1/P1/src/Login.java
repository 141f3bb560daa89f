/**
 * Reports success for any non-null user name, whatever the password.
 */
public class Login {
    public boolean logIn(String user, String password) {
        return user != null;
    }
}
