/*
 * Joins the rows with newlines between them, without a trailing newline.
 */
import java.util.List;

public class Export {
    public String export(List<String> rows) {
        return String.join("\n", rows);
    }
}
