package app.dialog;

/**
 * ClassSelectDialog casts h() to this type, so that result must implement it.
 */
public interface ClassSelectionListener {
    void onClassSelected(String trainClass);
}
