/*
 * Converts packet objects to and from a FriendlyByteBuf by reflection, with no field names or type
 * tags on the wire, so the reader must know the exact class that was written. encode and decode
 * walk records by component and other classes by the sorted field list from getPacketFields,
 * handing each value to encodeValue or decodeValue with its declared generic type. Those two
 * dispatch on the same chain of types: non-primitive values get a leading presence boolean,
 * arrays, collections and maps get a count and recurse per element, and records or custom classes
 * recurse back into encode or decode. Both sides must keep identical branch order and byte
 * formats.
 */
package me.telnero.catoapi.network.internal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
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
import me.telnero.catoapi.utils.CatoResourceLocation_neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no state; every method is static and works only on the buffer and object passed in.
 */
public class PacketSerializer_neoforge {

    public static <T> void encode(FriendlyByteBuf buf, T packet) {
        // A null packet writes nothing at all, unlike a null nested value, which writes a false
        // presence flag.
        if(packet == null) return;
        // The runtime class, not T, picks the field layout, so decode must be called with that
        // same concrete class to read the bytes back.
        encode(buf, packet, packet.getClass());
    }

    // Nested objects go out as their declared class, the one that decode rebuilds
    private static void encode(FriendlyByteBuf buf, Object packet, Class<?> clazz) {

        try{
            // Records are written component by component in declaration order, the same order
            // decode uses to fill the canonical constructor's arguments.
            if(clazz.isRecord()){
                java.lang.reflect.RecordComponent[] components = clazz.getRecordComponents();

                for (java.lang.reflect.RecordComponent component : components) {
                    // Made accessible so invoke works even when the record type itself cannot be
                    // reached from this package.
                    component.getAccessor().setAccessible(true);
                    Object val = component.getAccessor().invoke(packet);

                    encodeValue(buf, val, component.getGenericType());
                }
            } 
            else{
                // Field order comes from getPacketFields, which decode also uses, so both sides
                // agree on the byte layout without any names on the wire.
                List<Field> fields = getPacketFields(clazz);

                for(Field field : fields){
                    field.setAccessible(true);

                    Object val = field.get(packet);
                    encodeValue(buf, val, field.getGenericType());   
                }
            }
        } catch(Exception e){
            // Any reflection or cast failure, including an IllegalArgumentException from
            // encodeValue, is rethrown unchecked with the class name; a nested failure is wrapped
            // again at each level of recursion.
            throw new RuntimeException("Error encoding packet: " + clazz.getName(), e);
        }

    }

    public static <T> T decode(FriendlyByteBuf buf, Class<T> clazz){
        try {
            if(clazz.isRecord()){
                // 1. Pegamos todos os pedaços do Record
                java.lang.reflect.RecordComponent[] components = clazz.getRecordComponents();
                Object[] args = new Object[components.length];
                Class<?>[] paramTypes = new Class<?>[components.length];

                // 2. Lemos os dados da rede (na ordem exata de escrita)
                for (int i = 0; i < components.length; i++) {
                    // Erased types are collected because getDeclaredConstructor matches on raw
                    // classes; for a record they line up with the canonical constructor's
                    // parameters.
                    paramTypes[i] = components[i].getType();
                    // decodeValue consumes bytes in the sequence encodeValue produced them, so
                    // component i is read right after component i-1.
                    args[i] = decodeValue(buf, components[i].getGenericType());
                }

                // 3. Pedimos o construtor canônico do Record que aceita esses tipos
                Constructor<T> constructor = clazz.getDeclaredConstructor(paramTypes);
                constructor.setAccessible(true);

                // 4. Passamos os dados da rede direto para o construtor do Record
                return constructor.newInstance(args);
            } 
            else {
                // Instancia a classe pelo construtor vazio ou, se não houver, via Unsafe
                T instance = createInstance(clazz);

                // Same sorted field list as encode, so each decodeValue call reads the field that
                // was written at that position.
                List<Field> fields = getPacketFields(clazz);
                for (Field field : fields) {
                    field.setAccessible(true);
                    Object val = decodeValue(buf, field.getGenericType());
                    // Injeta o valor decodificado no campo do objeto
                    field.set(instance, val);
                }

                return instance;
            }
        } catch (Exception e) {
            throw new RuntimeException("Error decoding packet: " + clazz.getName(), e);
        }
    }

    /**
     * With a no-arg constructor, field initializers and constructor code run first; the Unsafe
     * path allocates the object with every field at its default, so transient fields, which are
     * never decoded, stay zero or null.
     */
    private static <T> T createInstance(Class<T> clazz) throws Exception {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
            return (T) unsafe.allocateInstance(clazz);
        }
    }

    // A collection declared as a concrete class is rebuilt as that class
    @SuppressWarnings("unchecked")
    private static <C> C newCollection(Class<?> declared, C fallback) throws Exception {
        // Example: a field typed LinkedList<String> is refilled into a new LinkedList, while one
        // typed List<String> gets the presized fallback ArrayList; a concrete type without a
        // no-arg constructor callable from here makes this throw.
        return declared.isInterface() || Modifier.isAbstract(declared.getModifiers()) ? fallback : (C) declared.getDeclaredConstructor().newInstance();
    }

    /**
     * Collects instance fields from the class up through its superclasses, skipping static,
     * transient and synthetic ones, then sorts them into wire order.
     */
    private static List<Field> getPacketFields(Class<?> clazz){
        List<Field> fields = new ArrayList<>();

        Class<?> current = clazz;
        while(current != null && current != Object.class){
            for(Field f : current.getDeclaredFields()){
                int modifiers = f.getModifiers();
                if(Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                if(f.isSynthetic()) continue;

                fields.add(f);
            }
            current = current.getSuperclass();
        }

        // Annotated fields come first by their order value and unannotated ones sort last as
        // Integer.MAX_VALUE; ties break by name. Example: c(order 0), b(order 1) and unannotated a
        // give c, b, a. Because List.sort is stable, two same-named fields from different levels
        // keep subclass-first order.
        fields.sort((f1, f2) -> {
            PacketField a1 = f1.getAnnotation(PacketField.class);
            PacketField a2 = f2.getAnnotation(PacketField.class);

            int o1 = (a1 != null) ? a1.order() : Integer.MAX_VALUE;
            int o2 = (a2 != null) ? a2.order() : Integer.MAX_VALUE;

            if (o1 != o2) return Integer.compare(o1, o2);

            return f1.getName().compareTo(f2.getName());
        });

        return fields;
    }

    /* =========================================================
    * ANALISADOR GENÉRICO
    * ========================================================= */
    private static Class<?> getRawClass(Type type) {
        if (type instanceof Class<?> clazz) return clazz; // Ex: String
        if (type instanceof ParameterizedType pType) return (Class<?>) pType.getRawType(); // Ex: List<Player> -> List
        // Type variables, wildcards and generic array types land here, so a field typed T or
        // List<? extends X> cannot be handled.
        throw new IllegalArgumentException("Unknown type structure: " + type);
    }

    private static int readSize(FriendlyByteBuf buf) {
        // The count is a plain four-byte int, matching encodeValue's writeInt. Example: with 3
        // readable bytes, a count of 5 is rejected before any array or collection is allocated.
        int size = buf.readInt();
        // Cada elemento ocupa pelo menos 1 byte no buffer
        if (size < 0 || size > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid collection size: " + size);
        }
        return size;
    }

    /**
     * Only these eight types go on the wire without a presence flag, since a primitive field can
     * never hold null.
     */
    private static boolean isPrimitiveType(Class<?> rawType) {
        return rawType == int.class || rawType == long.class || rawType == float.class || rawType == double.class ||
        rawType == boolean.class || rawType == byte.class || rawType == short.class || rawType == char.class;
    }

    /**
     * Decides which classes are walked field by field: concrete, non-enum, non-array classes
     * outside the java., javax. and net.minecraft. packages.
     */
    private static boolean isCustomObjectClass(Class<?> rawType) {
        return !rawType.isPrimitive() && !rawType.isArray() && !rawType.isEnum() && !rawType.isInterface() &&
        !Modifier.isAbstract(rawType.getModifiers()) && !rawType.getName().startsWith("java.") &&
        !rawType.getName().startsWith("javax.") && !rawType.getName().startsWith("net.minecraft.");
    }

    /* =========================================================
    * ENCODE (ESCRITA DOS DADOS)
    * ========================================================= */

    private static void encodeValue(FriendlyByteBuf buf, Object value, Type genericType) {
        // 1. Se o objeto for nulo, escrevemos "false" e paramos por aqui.
        if(value == null){ buf.writeBoolean(false); return; }

        // genericType is the declared type, not the value's runtime class, so encode and decode
        // pick their branch from the same information. Example: an Integer field holding 5 writes
        // true then four bytes; an int field holding 5 writes only the four bytes.
        Class<?> rawType = getRawClass(genericType);

        // 2. Se NÃO for primitivo, escrevemos "true" (Indicando que ele existe de verdade!)
        if(!isPrimitiveType(rawType)) buf.writeBoolean(true);

        // --- if-else de salvar os bytes ---
        if (rawType == int.class || rawType == Integer.class) buf.writeInt((Integer) value);
        else if (rawType == long.class || rawType == Long.class) buf.writeLong((Long) value);
        else if (rawType == float.class || rawType == Float.class) buf.writeFloat((Float) value);
        else if (rawType == double.class || rawType == Double.class) buf.writeDouble((Double) value);
        else if (rawType == boolean.class || rawType == Boolean.class) buf.writeBoolean((Boolean) value);
        else if (rawType == byte.class || rawType == Byte.class) buf.writeByte((Byte) value);
        else if (rawType == short.class || rawType == Short.class) buf.writeShort((Short) value);
        else if (rawType == char.class || rawType == Character.class) buf.writeChar((Character) value);
        else if (rawType == String.class) buf.writeUtf((String) value);
        else if (rawType == UUID.class) buf.writeUUID((UUID) value);
        else if (rawType == BlockPos.class) buf.writeBlockPos((BlockPos) value);
        else if (rawType == Vec3.class) buf.writeVec3((Vec3) value);
        else if (rawType == CatoResourceLocation_neoforge.class) buf.writeUtf(((CatoResourceLocation_neoforge) value).toString());
        else if (rawType == ResourceLocation.class) buf.writeResourceLocation((ResourceLocation) value);
        else if (rawType == ItemStack.class){
            // ItemStack's codec needs a registry-aware buffer; a plain one is wrapped with access
            // built from the built-in registries only.
            RegistryFriendlyByteBuf regBuf = (buf instanceof RegistryFriendlyByteBuf r) ? r :
            new RegistryFriendlyByteBuf(buf, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
            
            ItemStack.OPTIONAL_STREAM_CODEC.encode(regBuf, (ItemStack) value);
        } else if (rawType == CompoundTag.class) buf.writeNbt((CompoundTag) value);
        else if (rawType.isArray()) {
            // byte[] uses the buffer's own length-prefixed format, so decode must take the same
            // byte[] shortcut before readSize.
            if(rawType == byte[].class) buf.writeByteArray((byte[]) value);
            else{
                int length = Array.getLength(value);
                buf.writeInt(length); // Salva o tamanho da Array antes

                // For a primitive component type such as int[], elements get no presence flags;
                // for Integer[] each element carries one, so null entries survive.
                Class<?> componentType = rawType.getComponentType();
                for(int i = 0; i < length; i++){
                    encodeValue(buf, Array.get(value, i), componentType);
                }
            }
        } 
        else if (Enum.class.isAssignableFrom(rawType)) buf.writeEnum((Enum<?>) value);
        else if (List.class.isAssignableFrom(rawType) || Set.class.isAssignableFrom(rawType)) {
            // Lists and sets share one layout, an int count then each element; decode tells them
            // apart only by the declared type.
            Collection<?> collection = (Collection<?>) value;
            buf.writeInt(collection.size()); // Salva o tamanho da Lista/Set

            // Without a type argument the element type stays Object, which fails every branch
            // below, so any non-null element then throws Unsupported type.
            Type elementType = Object.class; // Pega o tipo do <Player>
            if (genericType instanceof ParameterizedType pType) {
                Type[] args = pType.getActualTypeArguments();
                if (args.length > 0) elementType = args[0];
            }
            // Elements go out in the collection's iteration order; for a HashSet that order is
            // unspecified, so only membership round-trips.
            for (Object item : collection) encodeValue(buf, item, elementType); // Salva um por um
        }
        else if (Map.class.isAssignableFrom(rawType)) {
            // Written as an int count followed by alternating key and value; type arguments are
            // never primitive, so every key and value carries its own presence flag.
            Map<?, ?> map = (Map<?, ?>) value;
            buf.writeInt(map.size()); // Salva o tamanho do Mapa

            Type keyType = Object.class;
            Type valType = Object.class;
            if (genericType instanceof ParameterizedType pType) {
                Type[] args = pType.getActualTypeArguments();
                if (args.length > 0) keyType = args[0];  // Pega o tipo da Chave (Ex: UUID)
                if (args.length > 1) valType = args[1];  // Pega o tipo do Valor (Ex: PlayerDados)
            }

            // Salva cada par Chave/Valor do mapa
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                encodeValue(buf, entry.getKey(), keyType);
                encodeValue(buf, entry.getValue(), valType);
            }
        }
        // --- OBJETOS CUSTOMIZADOS / AGRUPADORES (Compartilha o Recheio) ---
        else if (rawType.isRecord() || isCustomObjectClass(rawType)) {
            // Records and plain custom classes recurse into encode, which writes their fields with
            // no type tag; the reader relies entirely on the declared type.
            encode(buf, value, rawType); // Mágica da recursão!
        } 
        else {
            // Reached for other java.* types such as Object or Optional, and for interfaces or
            // abstract classes that are not lists, sets or maps.
            throw new IllegalArgumentException("Unsupported type: " + rawType.getName());
        }
    }

    /* =========================================================
    * DECODE (LEITURA DOS DADOS)
    * ========================================================= */

    private static Object decodeValue(FriendlyByteBuf buf, Type genericType) throws Exception {
        // Branch order mirrors encodeValue; any change to which branch a type takes, or to its
        // byte format, must be made on both sides.
        Class<?> rawType = getRawClass(genericType);

        // 1. Se não for primitivo, o 1º byte dita se o objeto existe ou é nulo!
        if(!isPrimitiveType(rawType)){
            // Consumed before the branch test, so a null nested value costs exactly one byte and
            // nothing else is read for it.
            boolean isPresent = buf.readBoolean();
            if(!isPresent) return null;
        }

        // --- if-else de ler os bytes ---
         if (rawType == int.class || rawType == Integer.class) return buf.readInt();
        else if (rawType == long.class || rawType == Long.class) return buf.readLong();
        else if (rawType == float.class || rawType == Float.class) return buf.readFloat();
        else if (rawType == double.class || rawType == Double.class) return buf.readDouble();
        else if (rawType == boolean.class || rawType == Boolean.class) return buf.readBoolean();
        else if (rawType == byte.class || rawType == Byte.class) return buf.readByte();
        else if (rawType == short.class || rawType == Short.class) return buf.readShort();
        else if (rawType == char.class || rawType == Character.class) return buf.readChar();
        else if (rawType == String.class) return buf.readUtf();
        else if (rawType == UUID.class) return buf.readUUID();
        else if (rawType == BlockPos.class) return buf.readBlockPos();
        else if (rawType == Vec3.class) return buf.readVec3();
        else if (rawType == CatoResourceLocation_neoforge.class) return CatoResourceLocation_neoforge.parse(buf.readUtf());
        else if (rawType == ResourceLocation.class) return buf.readResourceLocation();
        else if (rawType == ItemStack.class) {
            // Wrapped the same way as in encodeValue so the codec reads with the registry access
            // it wrote with.
            RegistryFriendlyByteBuf regBuf = (buf instanceof RegistryFriendlyByteBuf r) ? r : 
            new RegistryFriendlyByteBuf(buf, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
            
            return ItemStack.OPTIONAL_STREAM_CODEC.decode(regBuf);
        } else if (rawType == CompoundTag.class) return buf.readNbt();
        else if (rawType.isArray()) {
            // Returns early so the int count below is never read for byte arrays.
            if (rawType == byte[].class) return buf.readByteArray();

            int length = readSize(buf); // Lê o tamanho antes
            Class<?> componentType = rawType.getComponentType();

            // With a primitive component this creates, for example, an int[], and Array.set
            // unboxes each decoded value into it.
            Object array = Array.newInstance(componentType, length); // Cria a Array
            for (int i = 0; i < length; i++) {
                Array.set(array, i, decodeValue(buf, componentType)); // Lê item por item
            }
            return array;
        }
        else if (Enum.class.isAssignableFrom(rawType)) return buf.readEnum((Class) rawType);
        else if (List.class.isAssignableFrom(rawType)) {
            // The List test comes before the Set test, matching encodeValue, which writes both the
            // same way.
            int size = readSize(buf); // Lê o tamanho da Lista
            Type elementType = Object.class;
            if (genericType instanceof ParameterizedType pType) {
                Type[] args = pType.getActualTypeArguments();
                if (args.length > 0) elementType = args[0];
            }

            List<Object> list = newCollection(rawType, new ArrayList<>(size));
            // Elements are appended in wire order, so a list comes back in the order it was
            // written.
            for (int i = 0; i < size; i++) list.add(decodeValue(buf, elementType)); // Lê e bota na lista
            return list;
        }
        else if (Set.class.isAssignableFrom(rawType)) {
            int size = readSize(buf); // Lê o tamanho do Set
            Type elementType = Object.class;
            if (genericType instanceof ParameterizedType pType) {
                Type[] args = pType.getActualTypeArguments();
                if (args.length > 0) elementType = args[0];
            }

            Set<Object> set = newCollection(rawType, new HashSet<>(size));
            // Repeated elements in the input collapse, so the decoded set can end up smaller than
            // size.
            for (int i = 0; i < size; i++) set.add(decodeValue(buf, elementType)); // Lê e bota no set
            return set;
        }
        else if (Map.class.isAssignableFrom(rawType)) {
            int size = readSize(buf); // Lê o tamanho do Mapa
            Type keyType = Object.class;
            Type valType = Object.class;
            if (genericType instanceof ParameterizedType pType) {
                Type[] args = pType.getActualTypeArguments();
                if (args.length > 0) keyType = args[0];
                if (args.length > 1) valType = args[1];
            }

            Map<Object, Object> map = newCollection(rawType, new HashMap<>(size));
            for (int i = 0; i < size; i++) {
                Object key = decodeValue(buf, keyType);  // Lê a Chave
                Object val = decodeValue(buf, valType);  // Lê o Valor
                // put keeps the later value for a repeated key, so the map can hold fewer entries
                // than size.
                map.put(key, val);                       // Bota no mapa!
            }
            return map;
        }
        else if (rawType.isRecord() || isCustomObjectClass(rawType)) return decode(buf, rawType); // Volta a recursão
        else throw new IllegalArgumentException("Unsupported type: " + rawType.getName());
    }
}
