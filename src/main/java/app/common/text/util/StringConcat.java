package app.common.text.util;

public final class StringConcat {

    private StringConcat() {
    }

    public static String concat2(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }
}
