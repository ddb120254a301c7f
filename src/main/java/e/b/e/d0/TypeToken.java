package e.b.e.d0;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {

  public final Class<? super T> rawType;
  public final Type type;
  /**
   * Worked out once from type, which never changes, so hashCode() just returns it.
   */
  public final int hashCode;

  @SuppressWarnings("unchecked")
  public TypeToken() {
    Type superClass = getClass().getGenericSuperclass();
    if (superClass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    this.type = e.b.e.c0.a.a(((ParameterizedType) superClass).getActualTypeArguments()[0]);
    this.rawType = (Class<? super T>) e.b.e.c0.a.e(type);
    this.hashCode = type.hashCode();
  }

  @SuppressWarnings("unchecked")
  public TypeToken(Type type) {
    // A null type throws NullPointerException here, before any field is set.
    this.type = e.b.e.c0.a.a(Objects.requireNonNull(type));
    this.rawType = (Class<? super T>) e.b.e.c0.a.e(this.type);
    this.hashCode = this.type.hashCode();
  }

  /**
   * Only type is compared, so two tokens with equal types are equal whatever their rawType.
   */
  @Override public final boolean equals(Object o) {
    return o instanceof TypeToken<?>
        && e.b.e.c0.a.c(type, ((TypeToken<?>) o).type);
  }

  @Override public final int hashCode() {
    return hashCode;
  }

  @Override public final String toString() {
    return e.b.e.c0.a.i(type);
  }
}
