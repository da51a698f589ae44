/*
 * Converts packet objects to bytes on a class_2540 buffer and back by reflection, with no
 * per-packet code. encode and decode walk a record's components in declaration order, or a class's
 * instance fields in the order getPacketFields gives, and hand each value with its generic type to
 * encodeValue or decodeValue. Those two dispatch on the raw class with branches in matching order
 * and recurse into arrays, lists, sets, maps, records and plain object classes. Both sides must
 * therefore see the same class shape for the bytes to line up. No state is kept between calls.
 */
package me.telnero.catoapi.network.internal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.telnero.catoapi.network.annotation.PacketField;
import me.telnero.catoapi.utils.CatoResourceLocation;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_9129;

import sun.misc.Unsafe;

public class PacketSerializer {

    /**
     * Entry point for writing. A null packet writes nothing at all, and the packet's runtime class
     * decides the layout, so the reader must pass that same class to decode.
     */
    public static <T> void encode(class_2540 buf, T packet) {
        if (packet == null) return;
        encode(buf, packet, packet.getClass());
    }

    // Nested objects go out as their declared class, the one that decode rebuilds
    private static void encode(class_2540 buf, Object packet, Class<?> clazz) {
        // Any reflection or nested failure is wrapped with this class's name, so a failure deep in
        // a nested object shows as a chain of causes, one per level.
        try {
            if (clazz.isRecord()) {
                RecordComponent[] components = clazz.getRecordComponents();
                for (RecordComponent component : components) {
                    // setAccessible lets accessors of records that are not public be called.
                    component.getAccessor().setAccessible(true);
                    Object val = component.getAccessor().invoke(packet);
                    encodeValue(buf, val, component.getGenericType());
                }
            } else {
                List<Field> fields = getPacketFields(clazz);
                for (Field field : fields) {
                    field.setAccessible(true);
                    Object val = field.get(packet);
                    encodeValue(buf, val, field.getGenericType());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Error encoding packet: " + clazz.getName(), e);
        }
    }

    /**
     * Reads exactly what encode wrote for clazz. There is no leading presence flag at this top
     * level, unlike nested values.
     */
    public static <T> T decode(class_2540 buf, Class<T> clazz) {
        try {
            if (clazz.isRecord()) {
                RecordComponent[] components = clazz.getRecordComponents();
                Object[] args = new Object[components.length];
                Class<?>[] paramTypes = new Class[components.length];

                for (int i = 0; i < components.length; i++) {
                    // Component types are gathered in declaration order to look up the canonical
                    // constructor, whose parameters match the components one for one.
                    paramTypes[i] = components[i].getType();
                    args[i] = decodeValue(buf, components[i].getGenericType());
                }

                Constructor<T> constructor = clazz.getDeclaredConstructor(paramTypes);
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } else {
                // The instance is built first and then each listed field is overwritten. Fields
                // that getPacketFields skips keep whatever the constructor or the allocation left
                // in them.
                T instance = createInstance(clazz);
                List<Field> fields = getPacketFields(clazz);
                for (Field field : fields) {
                    field.setAccessible(true);
                    Object val = decodeValue(buf, field.getGenericType());
                    field.set(instance, val);
                }
                return instance;
            }
        } catch (Exception e) {
            throw new RuntimeException("Error decoding packet: " + clazz.getName(), e);
        }
    }

    /**
     * Tries the no-argument constructor first, whatever its visibility.
     */
    @SuppressWarnings("unchecked")
    private static <T> T createInstance(Class<T> clazz) throws Exception {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // No no-arg constructor: allocate without running any constructor
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Unsafe unsafe = (Unsafe) f.get(null);
            // Fields come back at their default values (0, false, null) and field initializers
            // don't run. decode then fills the packet fields, but transient and static ones keep
            // those defaults.
            return (T) unsafe.allocateInstance(clazz);
        }
    }

    // A collection declared as a concrete class is rebuilt as that class
    @SuppressWarnings("unchecked")
    private static <C> C newCollection(Class<?> declared, C fallback) throws Exception {
        // For example, a declared List or AbstractList gives the fallback, while a declared
        // LinkedList is built with its own no-argument constructor.
        return declared.isInterface() || Modifier.isAbstract(declared.getModifiers()) ? fallback : (C) declared.getDeclaredConstructor().newInstance();
    }

    /**
     * Collects non-static, non-transient, non-synthetic fields from clazz up through its
     * superclasses, stopping before Object. It then orders them, because encode and decode must
     * visit the fields in the same sequence.
     */
    private static List<Field> getPacketFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            for (Field f : current.getDeclaredFields()) {
                int modifiers = f.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !f.isSynthetic()) {
                    fields.add(f);
                }
            }
            current = current.getSuperclass();
        }

        // Annotated fields come first by ascending PacketField order. Unannotated fields follow,
        // since they get Integer.MAX_VALUE, and ties are broken by name. Example: c with order 0,
        // b with order 1 and unannotated a give c, b, a. ArrayList.sort is stable, so same-named
        // fields from a subclass and its superclass keep the subclass field first.
        fields.sort((f1, f2) -> {
            PacketField a1 = f1.getAnnotation(PacketField.class);
            PacketField a2 = f2.getAnnotation(PacketField.class);
            int o1 = a1 != null ? a1.order() : Integer.MAX_VALUE;
            int o2 = a2 != null ? a2.order() : Integer.MAX_VALUE;
            if (o1 != o2) return Integer.compare(o1, o2);
            return f1.getName().compareTo(f2.getName());
        });

        return fields;
    }

    /**
     * Only plain classes and parameterized types are handled. A wildcard or type variable, such as
     * the element of List<? extends Foo> or a field typed T, throws here.
     */
    private static Class<?> getRawClass(Type type) {
        if (type instanceof Class<?> clazz) return clazz;
        if (type instanceof ParameterizedType pType) return (Class<?>) pType.getRawType();
        throw new IllegalArgumentException("Unknown type structure: " + type);
    }

    // Every encoded element occupies at least one byte, so a valid size never exceeds the remaining bytes
    private static int readSize(class_2540 buf) {
        int size = buf.readInt();
        // Example: a size of 10 with 6 readable bytes fails here, before any array or collection
        // is allocated.
        if (size < 0 || size > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid size: " + size);
        }
        return size;
    }

    /**
     * Matches primitive classes only, not their wrappers. This decides which values skip the
     * presence flag: an int field costs just its data, while an Integer field costs a flag plus
     * data.
     */
    private static boolean isPrimitiveType(Class<?> rawType) {
        return rawType == int.class || rawType == long.class || rawType == float.class || rawType == double.class ||
               rawType == boolean.class || rawType == byte.class || rawType == short.class || rawType == char.class;
    }

    /**
     * Selects classes that fall to field-by-field encoding: concrete, non-enum, non-array classes
     * outside the java., javax. and net.minecraft. packages. Example: an element type of Object,
     * from a raw List, starts with "java." and ends in the unsupported-type error.
     */
    private static boolean isCustomObjectClass(Class<?> rawType) {
        return !rawType.isPrimitive() && !rawType.isArray() && !rawType.isEnum() && !rawType.isInterface() &&
               !Modifier.isAbstract(rawType.getModifiers()) &&
               !rawType.getName().startsWith("java.") &&
               !rawType.getName().startsWith("javax.") &&
               !rawType.getName().startsWith("net.minecraft.");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void encodeValue(class_2540 buf, Object value, Type genericType) {
        // Null becomes a single false flag whatever the declared type, matching the presence check
        // in decodeValue.
        if (value == null) {
            buf.method_52964(false);
            return;
        }

        Class<?> rawType = getRawClass(genericType);

        // Non-primitive values carry a presence flag before their data
        if (!isPrimitiveType(rawType)) {
            buf.method_52964(true);
        }

        // Branch order matters. The exact class matches come before the array, enum, collection
        // and map tests, and decodeValue keeps the same order so both sides pick the same branch.
        switch (rawType) {
            case Class<?> c when c == int.class || c == Integer.class -> buf.method_53002((Integer) value);
            case Class<?> c when c == long.class || c == Long.class -> buf.method_52974((Long) value);
            case Class<?> c when c == float.class || c == Float.class -> buf.method_52941((Float) value);
            case Class<?> c when c == double.class || c == Double.class -> buf.method_52940((Double) value);
            case Class<?> c when c == boolean.class || c == Boolean.class -> buf.method_52964((Boolean) value);
            case Class<?> c when c == byte.class || c == Byte.class -> buf.method_52997((Byte) value);
            case Class<?> c when c == short.class || c == Short.class -> buf.method_52998((Short) value);
            case Class<?> c when c == char.class || c == Character.class -> buf.method_53004((Character) value);
            case Class<?> c when c == String.class -> buf.method_10814((String) value);
            case Class<?> c when c == UUID.class -> buf.method_10797((UUID) value);
            case Class<?> c when c == class_2338.class -> buf.method_10807((class_2338) value);
            case Class<?> c when c == class_243.class -> buf.method_52955((class_243) value);
            // Sent as its toString text. decodeValue rebuilds it with CatoResourceLocation.parse,
            // so parse must accept that text.
            case Class<?> c when c == CatoResourceLocation.class -> buf.method_10814(((CatoResourceLocation) value).toString());
            case Class<?> c when c == class_2960.class -> buf.method_10812((class_2960) value);
            case Class<?> c when c == class_1799.class -> {
                // class_1799.field_49268 is always handed a class_9129: buf itself when it already
                // is one, otherwise a new one wrapping buf, built from class_7923.field_41167.
                class_9129 regBuf = buf instanceof class_9129 r ? r : new class_9129(buf, class_5455.method_40302(class_7923.field_41167));
                class_1799.field_49268.encode(regBuf, (class_1799) value);
            }
            case Class<?> c when c == class_2487.class -> buf.method_10794((class_2487) value);
            case Class<?> c when c.isArray() -> {
                // byte[] goes through method_10813 as one block. Other arrays write an int length
                // and then each element under the component type, so int[] elements carry no flags
                // while Integer[] elements each carry one.
                if (c == byte[].class) {
                    buf.method_10813((byte[]) value);
                } else {
                    int length = Array.getLength(value);
                    buf.method_53002(length);
                    Class<?> componentType = c.getComponentType();
                    for (int i = 0; i < length; i++) {
                        encodeValue(buf, Array.get(value, i), componentType);
                    }
                }
            }
            case Class<?> c when Enum.class.isAssignableFrom(c) -> buf.method_10817((Enum<?>) value);
            // Lists and sets share one layout: an int count, then elements typed by the first type
            // argument, or by Object for a raw declaration. Set elements go out in iterator order.
            case Class<?> c when List.class.isAssignableFrom(c) || Set.class.isAssignableFrom(c) -> {
                Collection<?> collection = (Collection<?>) value;
                buf.method_53002(collection.size());
                Type elementType = Object.class;
                if (genericType instanceof ParameterizedType pType) {
                    Type[] args = pType.getActualTypeArguments();
                    if (args.length > 0) elementType = args[0];
                }
                for (Object item : collection) {
                    encodeValue(buf, item, elementType);
                }
            }
            // After an int entry count, each entry is written as key then value, each typed by its
            // own type argument.
            case Class<?> c when Map.class.isAssignableFrom(c) -> {
                Map<?, ?> map = (Map<?, ?>) value;
                buf.method_53002(map.size());
                Type keyType = Object.class;
                Type valType = Object.class;
                if (genericType instanceof ParameterizedType pType) {
                    Type[] args = pType.getActualTypeArguments();
                    if (args.length > 0) keyType = args[0];
                    if (args.length > 1) valType = args[1];
                }
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    encodeValue(buf, entry.getKey(), keyType);
                    encodeValue(buf, entry.getValue(), valType);
                }
            }
            default -> {
                // Interfaces, abstract classes and library types land in the error branch. For
                // example, a field declared as Collection is neither List nor Set nor concrete, so
                // it throws here.
                if (rawType.isRecord() || isCustomObjectClass(rawType)) {
                    encode(buf, value, rawType);
                } else {
                    throw new IllegalArgumentException("Unsupported type: " + rawType.getName());
                }
            }
        }
    }

    /**
     * Mirrors encodeValue. A non-primitive type first reads its presence flag and returns null on
     * false, and then the same branch order picks the reader.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decodeValue(class_2540 buf, Type genericType) throws Exception {
        Class<?> rawType = getRawClass(genericType);

        if (!isPrimitiveType(rawType)) {
            boolean isPresent = buf.readBoolean();
            if (!isPresent) return null;
        }

        switch (rawType) {
            case Class<?> c when c == int.class || c == Integer.class -> {
                return buf.readInt();
            }
            case Class<?> c when c == long.class || c == Long.class -> {
                return buf.readLong();
            }
            case Class<?> c when c == float.class || c == Float.class -> {
                return buf.readFloat();
            }
            case Class<?> c when c == double.class || c == Double.class -> {
                return buf.readDouble();
            }
            case Class<?> c when c == boolean.class || c == Boolean.class -> {
                return buf.readBoolean();
            }
            case Class<?> c when c == byte.class || c == Byte.class -> {
                return buf.readByte();
            }
            case Class<?> c when c == short.class || c == Short.class -> {
                return buf.readShort();
            }
            case Class<?> c when c == char.class || c == Character.class -> {
                return buf.readChar();
            }
            case Class<?> c when c == String.class -> {
                return buf.method_19772();
            }
            case Class<?> c when c == UUID.class -> {
                return buf.method_10790();
            }
            case Class<?> c when c == class_2338.class -> {
                return buf.method_10811();
            }
            case Class<?> c when c == class_243.class -> {
                return buf.method_52996();
            }
            case Class<?> c when c == CatoResourceLocation.class -> {
                return CatoResourceLocation.parse(buf.method_19772());
            }
            case Class<?> c when c == class_2960.class -> {
                return buf.method_10810();
            }
            case Class<?> c when c == class_1799.class -> {
                class_9129 regBuf = buf instanceof class_9129 r ? r : new class_9129(buf, class_5455.method_40302(class_7923.field_41167));
                return class_1799.field_49268.decode(regBuf);
            }
            case Class<?> c when c == class_2487.class -> {
                return buf.method_10798();
            }
            case Class<?> c when c.isArray() -> {
                if (c == byte[].class) {
                    return buf.method_10795();
                } else {
                    // readSize runs before Array.newInstance, so the array length never exceeds
                    // the bytes left to read.
                    int length = readSize(buf);
                    Class<?> componentType = c.getComponentType();
                    Object array = Array.newInstance(componentType, length);
                    for (int i = 0; i < length; i++) {
                        Array.set(array, i, decodeValue(buf, componentType));
                    }
                    return array;
                }
            }
            case Class<?> c when Enum.class.isAssignableFrom(c) -> {
                // Enum constants are read back through method_10818 with the concrete enum class
                // c.
                return buf.method_10818((Class<Enum>) c);
            }
            case Class<?> c when List.class.isAssignableFrom(c) -> {
                int size = readSize(buf);
                Type elementType = Object.class;
                if (genericType instanceof ParameterizedType pType) {
                    Type[] args = pType.getActualTypeArguments();
                    if (args.length > 0) elementType = args[0];
                }
                // Declared interface or abstract list types come back as an ArrayList presized to
                // the count. Concrete declared types are built empty by newCollection.
                List<Object> list = newCollection(rawType, new ArrayList<>(size));
                for (int i = 0; i < size; i++) {
                    list.add(decodeValue(buf, elementType));
                }
                return list;
            }
            case Class<?> c when Set.class.isAssignableFrom(c) -> {
                int size = readSize(buf);
                Type elementType = Object.class;
                if (genericType instanceof ParameterizedType pType) {
                    Type[] args = pType.getActualTypeArguments();
                    if (args.length > 0) elementType = args[0];
                }
                // Duplicate decoded elements collapse, so the set can end up smaller than the
                // count read.
                Set<Object> set = newCollection(rawType, new HashSet<>(size));
                for (int i = 0; i < size; i++) {
                    set.add(decodeValue(buf, elementType));
                }
                return set;
            }
            case Class<?> c when Map.class.isAssignableFrom(c) -> {
                int size = readSize(buf);
                Type keyType = Object.class;
                Type valType = Object.class;
                if (genericType instanceof ParameterizedType pType) {
                    Type[] args = pType.getActualTypeArguments();
                    if (args.length > 0) keyType = args[0];
                    if (args.length > 1) valType = args[1];
                }
                // A repeated key overwrites the earlier value, leaving fewer entries than the
                // count read.
                Map<Object, Object> map = newCollection(rawType, new HashMap<>(size));
                for (int i = 0; i < size; i++) {
                    Object key = decodeValue(buf, keyType);
                    Object val = decodeValue(buf, valType);
                    map.put(key, val);
                }
                return map;
            }
            default -> {
                // Nested records and plain objects are decoded by their declared class through
                // decode, after their presence flag has already been consumed above.
                if (rawType.isRecord() || isCustomObjectClass(rawType)) {
                    return decode(buf, rawType);
                }
                throw new IllegalArgumentException("Unsupported type: " + rawType.getName());
            }
        }
    }
}
