package common.app.shared.util;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class Helpers {

    private Helpers() {
    }

    /** The ViewModelProvider of an activity. */
    public static ViewModelProvider viewModelProvider(FragmentActivity activity) {
        return new ViewModelProvider(activity);
    }
}
