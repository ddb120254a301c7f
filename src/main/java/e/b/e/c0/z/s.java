package e.b.e.c0.z;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import e.b.e.Gson;
import e.b.e.TypeAdapter;
import e.b.e.TypeAdapterFactory;
import e.b.e.w;
import e.b.e.d0.TypeToken;

import java.io.IOException;

/**
 * Sends every subtype of b to the single adapter c, on reads and on writes.
 */
public class s implements TypeAdapterFactory {
  public final Class<?> b;
  public final TypeAdapter<?> c;

  public s(Class<?> baseType, TypeAdapter<?> adapter) {
    this.b = baseType;
    this.c = adapter;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> requestedType = type.rawType;
    // A type outside b's hierarchy gets null, which leaves it for other factories to handle.
    if (!b.isAssignableFrom(requestedType)) {
      return null;
    }

    return (TypeAdapter<T>) new TypeAdapter<T>() {

		@Override
		public T read(JsonReader reader) throws IOException {
			Object result = s.this.c.read(reader);
			// null passes through. A non-null result of some other subtype fails here rather than
			// at a later cast in caller code.
			if (result != null && !requestedType.isInstance(result)) {
		        throw new w("Expected a " + requestedType.getName() + " but was " + result.getClass().getName());
			}
			return (T) result;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void write(JsonWriter writer, T value) throws IOException {
			((TypeAdapter<T>) s.this.c).write(writer, value);
		}
    	
    };
  }

  @Override public String toString() {
    return "Factory[typeHierarchy=" + b.getName() + ",adapter=" + c + "]";
  }
}
