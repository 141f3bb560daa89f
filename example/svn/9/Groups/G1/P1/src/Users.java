/*
 * Returns a sorted copy of the names, untrimmed, leaving the input list untouched.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Users {
    public List<String> list(List<String> users) {
        List<String> sorted = new ArrayList<String>(users);
        Collections.sort(sorted);
        return sorted;
    }
}
