/*
 * Converts objects to and from JsonObject trees by reflection over their instance fields.
 * serialize picks a ValueWriter for each field type through getWriter and recurses into serialize
 * for other object types. deserialize resolves the class from "@type" or the given type. It then
 * either hands the whole JsonObject to a constructor taking one, or creates an instance and fills
 * its fields through getReader or a nested deserialize. A "@null" key marks null; readers and
 * writers are created on first use and cached per serializer, and findConstructor keeps a
 * one-entry cache of the last type looked up.
 */
package shared.onyx.serial;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import onyx.util.EnumUtil;
import shared.onyx.logging.Log2;

public class ObjectSerializer {
	private Registry<ValueReader> readers = new Registry<ValueReader>();
	private Registry<ValueWriter> writers = new Registry<ValueWriter>();
	private boolean writeTypeName;
	
	public ObjectSerializer(boolean writeTypes) {
		writeTypeName = writeTypes;
	}

	public ObjectSerializer() {
		this(true);
	}
	
	private static Class loadClass(String typeName) throws ClassNotFoundException {
		// Passing false defers static initialization until the class is first actively used, such
		// as being instantiated.
		return Class.forName(typeName, false, ObjectSerializer.class.getClassLoader());
	}

	/**
	 * When true, serialize uses getDeclaredFields, which includes private fields (made accessible)
	 * but excludes inherited ones; otherwise it uses only public fields, inherited ones included.
	 * deserialize looks fields up the same way whatever this is set to.
	 */
	private boolean declaredOnly;
	public ObjectSerializer setDeclaredOnly(boolean value) {
		declaredOnly = value;
		return this;
	}
	
	private boolean constructorFailed;
	private Constructor cachedConstructor;
	private Class cachedConstructorType;
	
	/**
	 * One-entry cache keyed by the last type: asking for A, then B, then A again repeats the
	 * reflective lookup for A, while repeated asks for the same type reuse either the constructor
	 * or the remembered failure.
	 */
	private Constructor findConstructor(Class type) {
		if (type != cachedConstructorType) {
			cachedConstructorType = type;
			constructorFailed = false;
			cachedConstructor = null;
		}
		if (constructorFailed) return null;
		if (cachedConstructor != null) return cachedConstructor;
		
		try {
			cachedConstructor = type.getConstructor(JsonObject.class);
		} catch(Exception e) {
			constructorFailed = true;
		}
		return cachedConstructor;
	}
	
	public Object deserialize(JsonObject o, Class type) throws Exception {
		// Checked before "@type", so a null marker wins even when a type is named.
		if (o.hasKey("@null")) return null;
		
		if (o.hasKey("@type")) {
			Class named = loadClass(o.getString("@type"));
			// A named class must be the requested type or a subtype; with a null requested type
			// any class is accepted.
			if (type != null && !type.isAssignableFrom(named)) {
				throw new Exception("Type "+named.getName()+" is not assignable to "+type.getName());
			}
			type = named;
		}
		if (type == null) throw new Exception("No type for Object: "+o);
		
		Constructor c = findConstructor(type);
		if (c != null) {
			// The constructor gets the whole JsonObject, and the fields are not filled afterwards.
			return c.newInstance(o);
		}

		// Needs an accessible no-argument constructor.
		Object result = type.newInstance();
		
		Iterator<Object> iterator = o.keys();
		while (iterator.hasNext()) {
			String key = (String)iterator.next();
			if (key.equals("@type")) continue;
			
			try {
				Field f = null;
				// Declared fields of the exact class are tried first, then public fields including
				// inherited ones, so a private field of a superclass is never set.
				try { f = type.getDeclaredField(key); } catch(java.lang.NoSuchFieldException fnfe) {
					// Keys without a matching field are skipped.
					try { f = type.getField(key); } catch(java.lang.NoSuchFieldException missing) { continue; }
				}
				
				try {
					f.setAccessible(true);

					Class valueClass = f.getType();
					ValueReader reader = getReader(valueClass);
					Object v = null;
					if (reader != null) {
						
						// The reader is given the whole object and the key, not the value, and
						// reads the value itself.
						v = reader.read(this, o, key, valueClass);
					}
					else {
						// Field types without a reader are stored as nested JsonObjects,
						// deserialized with the field type as fallback.
						v = deserialize(o.getObject(f.getName()), valueClass);
					}
					f.set(result, v);
				} catch(java.lang.NoSuchFieldException ignored) {
					// A missing field while reading the value is skipped without logging.
				}
			} catch(Exception e) {
				// A failing field is logged and left at its default, and the remaining keys are
				// still processed.
				Log2.error("#FillField \""+key+"\" failed!", e);
			}
		}		
		return result;
	}
	
	/**
	 * Serialize the object using its own type
	 */
	public JsonObject serialize(Object source) throws Exception {
		return serialize(source, null);
	}
	
	private static Annotation findAnnotation(Field f, Class cls) {
		Annotation[] c = f.getDeclaredAnnotations();
		for (Annotation annotation : c) {
			// Annotation instances are proxies implementing the annotation interface, so this
			// matches by interface.
			if (cls.isAssignableFrom(annotation.getClass())) return annotation;
		}
		return null;
	}
	
	/**
	 * Serialize the source object; its type name is written only when it
	 * differs from inheritFrom.
	 */
	public JsonObject serialize(Object source, Class inheritFrom) throws Exception {
		JsonObject o = new JsonObject();
		
		if (source == null) {
			o.put("@null", true);
			return o;
		}
		
		Class type = source.getClass();
		
		// Example: a field declared as Shape holding a Circle writes the Circle class name, while
		// one holding a plain Shape writes none and is read back as the field type.
		if (writeTypeName && inheritFrom != type) o.put("@type", (Object) type.getName());
		
		Field[] fields;
		if (declaredOnly) fields = type.getDeclaredFields();
		else fields = type.getFields();
		
		for (Field f : fields) {
			// Static fields and fields marked SerialIgnore are left out.
			if ((f.getModifiers() & Modifier.STATIC) != 0) continue;

			SerialIgnore ignore = (SerialIgnore)findAnnotation(f, SerialIgnore.class);
			if (ignore != null) continue;
			
			if (declaredOnly) f.setAccessible(true); 
			
			Class valueClass = f.getType();
			ValueWriter writer = getWriter(valueClass);
			String name = f.getName();
			
			Object value = f.get(source);
			// Null field values produce no key at all, so deserialize leaves such fields at their
			// defaults.
			if (value != null) {
				if (writer != null) writer.write(this, name, value, o);
				else {
					if (valueClass.isPrimitive() || valueClass.isEnum()) {
						// Primitives other than int, long, double, float and boolean, such as
						// byte, short and char, reach this warning and are left out.
						System.out.println("WARNING: No serializer for primitive: "+valueClass.getName());
					}
					else {
						// The declared field type is passed as inheritFrom, so the nested object
						// carries "@type" only when its class differs.
						o.put(name, serialize(value, valueClass));
					}
				}
			}
		}
		
		return o;
	}

	protected ValueWriter getWriter(Class valueClass) {
		// Arrays and enums are matched before the name lookup, so a writer stored under an array
		// or enum class name is never used.
		if (valueClass.isArray()) return writers.getOrAdd("@array", new ArrayWriter());
		if (valueClass.isEnum()) return writers.getOrAdd("@enum", new EnumWriter());
		
		// Writers registered by type name take precedence over the built-in ones below.
		String typeName = valueClass.getName();
		ValueWriter writer = writers.get(typeName);
		if (writer != null) return writer;
		
		if (valueClass == String.class) return writers.getOrAdd(typeName, new StringWriter2());
		// int, long, boolean and their boxed forms are all written as their toString text.
		if (valueClass.getName().equals("int")) return writers.getOrAdd(typeName, new StringWriter2());

		if (valueClass.getName().equals("java.lang.Integer")) return writers.getOrAdd(typeName, new StringWriter2());
			
		if (valueClass.getName().equals("long")) return writers.getOrAdd(typeName, new StringWriter2());
		if (valueClass.getName().equals("java.lang.Long")) return writers.getOrAdd(typeName, new StringWriter2());
		if (valueClass.getName().equals("double")) return writers.getOrAdd(typeName, new DoubleWriter());
		if (valueClass.getName().equals("float")) return writers.getOrAdd(typeName, new FloatWriter());
		if (valueClass.getName().equals("boolean")) return writers.getOrAdd(typeName, new StringWriter2());
		// Any class whose name ends in ".Boolean" matches, not only java.lang.Boolean.
		if (valueClass.getName().endsWith(".Boolean")) return writers.getOrAdd(typeName, new StringWriter2());
		
		return null;
	}

	protected ValueReader getReader(Class valueClass) {
		// Check the custom reader routines first before any of these.
		String typeName = valueClass.getName();
		// Unlike getWriter, the name lookup comes first here, so a reader stored under an array or
		// enum class name overrides the built-in ones.
		ValueReader reader = readers.get(typeName);
		if (reader != null) return reader;
		
		if (valueClass.isArray()) return readers.getOrAdd("#array", new ArrayReader());
		if (valueClass.isEnum()) return readers.getOrAdd("#enum", new EnumReader());
		
		if (valueClass == String.class) return readers.getOrAdd(typeName, new StringReader());
		if (typeName.equals("int")) return readers.getOrAdd(typeName, new IntReader());
		if (typeName.equals("java.lang.Integer")) return readers.getOrAdd(typeName, new IntReader());
		if (typeName.equals("long")) return readers.getOrAdd(typeName, new LongReader());
		if (typeName.equals("java.lang.Long")) return readers.getOrAdd(typeName, new LongReader());
		if (typeName.equals("double")) return readers.getOrAdd(typeName, new DoubleReader());
		if (typeName.equals("double")) return readers.getOrAdd(typeName, new DoubleReader());
		if (typeName.equals("float")) return readers.getOrAdd(typeName, new FloatReader());
		if (typeName.equals("boolean")) return readers.getOrAdd(typeName, new BooleanReader());
		// Matched case-insensitively, so java.lang.Boolean and any other name ending in .boolean
		// are both covered.
		if (typeName.toLowerCase().endsWith(".boolean")) return readers.getOrAdd(typeName, new BooleanReader());
		
		return null;
	}

	/**
	 * Writers and readers each have a keyed form for object fields and an indexed form for array
	 * elements, which ArrayWriter and ArrayReader use.
	 */
	static interface ValueWriter {
		public void write(ObjectSerializer serializer, String key, Object value, JsonObject o) throws Exception;
		public void write(ObjectSerializer serializer, Object value, ArrayNode a) throws Exception;
	}

	static interface ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) throws Exception;
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) throws Exception;
	}

	static class StringWriter2 implements ValueWriter {
		public void write(ObjectSerializer serializer, String key, Object value, JsonObject o) {
			o.put(key, (Object) value.toString());
		}
		@Override
		public void write(ObjectSerializer serializer, Object value, ArrayNode a) {
			a.add(value.toString());
		}
	}

	static class DoubleWriter implements ValueWriter {
		public void write(ObjectSerializer serializer, String key, Object value, JsonObject o) {
			// The cast expects a boxed Double, which is what Field.get returns for a double field.
			o.put(key, (Object) Double.toString(((Double)value).doubleValue()));
		}
		@Override
		public void write(ObjectSerializer serializer, Object value, ArrayNode a) {
			a.add(Double.toString(((Double)value).doubleValue()));
		}
	}

	static class FloatWriter implements ValueWriter {
		public void write(ObjectSerializer serializer, String key, Object value, JsonObject o) {
			// Any comma is replaced by a dot, so the text always uses a dot as the decimal
			// separator.
			o.put(key, (Object) value.toString().replace(',', '.'));
		}
		@Override
		public void write(ObjectSerializer serializer, Object value, ArrayNode a) {
			a.add(value.toString().replace(',', '.'));
		}
	}
	static class EnumWriter implements ValueWriter {
		public void write(ObjectSerializer serializer, String key, Object value, JsonObject o) {
			// Written by name so EnumReader can map it back with EnumUtil.enumFromName.
			o.put(key, (Object) EnumUtil.enumName(value.getClass(), value));
		}
		@Override
		public void write(ObjectSerializer serializer, Object value, ArrayNode a) {
			a.add(EnumUtil.enumName(value.getClass(), value));
		}
	}

	static class ArrayWriter implements ValueWriter {
		public void write(ObjectSerializer serializer, String key, Object value, JsonObject o) throws Exception {
			if (value == null) return;
			
			ArrayNode a = new ArrayNode();
			
			int xlen = Array.getLength(value);
			// An empty array writes no key, so it reads back as the field's default, null.
			if (xlen > 0) {
				// Example: int[] uses StringWriter2 for each element; an array of arrays gets
				// ArrayWriter again, whose element form throws.
				ValueWriter writer = serializer.getWriter(value.getClass().getComponentType());
				if (writer != null) {
					for (int index=0; index < xlen; index++) {
						 writer.write(serializer, Array.get(value, index), a);
					}
				}
				else {
					for (int index=0; index < xlen; index++) {
						// Each element becomes a nested object; a null element becomes a "@null"
						// object.
						a.add(serializer.serialize(Array.get(value,index), value.getClass().getComponentType()));
					}
				}
				o.put(key, a);
			}
		}
		@Override
		public void write(ObjectSerializer serializer, Object value, ArrayNode a) throws Exception {
			throw new Exception("Must not be used!");
		}
	}
	
	
	
	static class StringReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) {
			// The null check covers only the keyed form; array elements are read as strings
			// directly.
			if (o.isNull(key)) return null;
			return o.getString(key);
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) {
			return a.getString(key);
		}
	}
	
	static class IntReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) {
			return o.getInt(key);
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) {
			return a.getInt(key);
		}
	}

	static class DoubleReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) {
			return o.getDouble(key);
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) {
			return a.getDouble(key);
		}
	}
	
	static class LongReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) {
			return o.getLong(key);
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) {
			// Array elements are parsed from their string form.
			return Long.parseLong(a.getString(key));
		}
	}

	static class FloatReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) {
			// Narrowed from double, so values beyond float range become infinity.
			return (float)o.getDouble(key);
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) {
			return (float)a.getDouble(key);
			
		}
	}
	
	static class BooleanReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) {
			return o.getBoolean(key);
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) {
			return a.getBoolean(key);
		}
	}

	static class ArrayReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) throws Exception {
			Class inheritFrom = valueClass.getComponentType();
			
			// The element reader is chosen once for the component type, e.g. IntReader for int[].
			ValueReader reader = serializer.getReader(inheritFrom);
			ArrayNode a = o.getArray(key);
			int xlen = a.size();
			
			// For primitive components Array.set unboxes each value read, e.g. an Integer into an
			// int[] slot.
			Object result = Array.newInstance(inheritFrom, xlen);			

			if (reader != null) {
				for (int index=0; index < xlen; index++) {
					Object ob = reader.read(serializer, a, index, inheritFrom);
					Array.set(result, index,  ob);
				}
			}
			else {
				for (int index=0; index < xlen; index++) {
					Object ob = serializer.deserialize(a.getObject(index), inheritFrom);
					Array.set(result, index,  ob);
				}
			}
			
			return result;
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) throws Exception {
			// Reached when an element type is itself an array.
			throw new Exception("ArrayReader - nested arrays not supported yet.");
		}
	}

	static class EnumReader implements ValueReader {
		public Object read(ObjectSerializer serializer, JsonObject o, String key, Class valueClass) throws Exception {
			return EnumUtil.enumFromName(valueClass, o.getString(key));
		}
		@Override
		public Object read(ObjectSerializer serializer, ArrayNode a, int key, Class valueClass) throws Exception {
			return EnumUtil.enumFromName(valueClass, a.getString(key));
		}
	}
}
