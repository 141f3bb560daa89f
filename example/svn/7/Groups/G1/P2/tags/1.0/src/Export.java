/*
 * Joins rows with newlines between them; null or empty input gives an empty string.
 */
import java.util.List;

public class Export {
    public String export(List<String> rows) {
        return rows == null || rows.isEmpty() ? "" : String.join("\n", rows);
    }
}
