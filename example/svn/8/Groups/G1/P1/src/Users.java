/*
 * Returns the very list it is given, neither copied, trimmed nor sorted.
 */
import java.util.List;

public class Users {
    public List<String> list(List<String> users) {
        return users;
    }
}
