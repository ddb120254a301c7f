package app.dialog;

/**
 * ClassSelectDialog casts getActivity() to this type, so that result must implement it.
 */
public interface ClassSelectionListener {
    void onClassSelected(String trainClass);
}
