package c.a.a.a;

/**
 * The library statics the shrinker merged into one class; each member hands on to the library call
 * it stands for: A = Cursor.getColumnIndexOrThrow, t = Room.databaseBuilder, W = a ViewModelProvider.
 */
public class a {
    public static int A(android.database.Cursor cursor, String name) { return cursor.getColumnIndexOrThrow(name); }

    public static <T extends androidx.room.RoomDatabase> androidx.room.RoomDatabase.Builder<T> t(android.content.Context context, Class<T> klass, String name) { return androidx.room.Room.databaseBuilder(context, klass, name); }

    public static androidx.lifecycle.ViewModelProvider W(androidx.fragment.app.FragmentActivity a) { return new androidx.lifecycle.ViewModelProvider(a); }
}
