package app.util;

public class SpanUtil {
}
