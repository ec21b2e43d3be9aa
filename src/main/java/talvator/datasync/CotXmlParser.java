/*
 * Builds plain Java objects from a CotDetail tree by reflection, driven by Simple XML annotations
 * on each public, non-transient field. parse creates the target through its public no-argument
 * constructor. For each field it reads an @Attribute from the detail's attributes, an @Element
 * from the first child of that name, or an @ElementList from a wrapper child's children (or, when
 * inline, the detail's own children). Nested objects go back through parse via parseElement, lists
 * and arrays go through parseCollection and parseArray, and text goes through convertText and
 * parseScalar, which look up a static parsing method. Every failure surfaces as a
 * CotParseException.
 */
package talvator.datasync;

import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Utility class for parsing XML data out of a CotDetail. Elements are recursively parsed into Plain
 * Old Java Objects
 */
public class CotXmlParser {

    private static final String parserTag = "CotXMLParser";

    /**
     * Checked exception for every parse failure; the two-argument form keeps the reflective
     * exception that caused it.
     */
    public static class CotParseException extends Exception {
        public CotParseException(String msg) {
            super(msg);
        }

        public CotParseException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }

    /**
     * Recursively parse a {@link CotDetail} XML element into a POJO
     *
     * The fields of the POJO are annotated with Simple XML annotations.
     *
     * @param detail The detail to parse
     * @param tClass The POJO class
     * @return The parsed object of the given type
     *
     * @throws CotParseException if the parsing process failed.
     */
    public static <T> T parse(CotDetail detail, Class<T> tClass) throws CotParseException {
        final T object;
        try {
            // getConstructor finds only a public no-argument constructor, so target classes
            // without one fail here.
            Constructor<T> ctor = tClass.getConstructor();
            object = ctor.newInstance();
        } catch (Exception e) {
            throw new CotParseException(
                "Failed to find empty constructor for " + tClass, e);
        }

        Object value;
        Element jElem;
        ElementList jArray;

        Class<?> fType;
        String fName;

        // getFields returns only public fields, inherited ones included, so non-public fields are
        // never filled.
        for (Field f : tClass.getFields()) {
            if (Modifier.isTransient(f.getModifiers()))
                continue;

            // fName starts as the Java field name and is replaced by each annotation's non-empty
            // name, so lookups and error messages use the last name set.
            fName = f.getName();
            fType = f.getType();

            // Simple XML primitive
            Attribute jAttr = f.getAnnotation(Attribute.class);
            if (jAttr != null) {
                if (!FileSystemUtils.isEmpty(jAttr.name()))
                    fName = jAttr.name();
                // Absent or empty attribute text gives null, which either fails a required
                // attribute or skips the field and leaves its constructor default.
                value = convertText(fType, detail.getAttribute(fName));
                if (value == null) {
                    if (jAttr.required())
                        throw new CotParseException("Missing required attribute: " + fName);
                    continue;
                }
            } else {
                // Resetting here stops a value from the previous field carrying over into this
                // one.
                value = null;
            }

            // Simple XML object
            jElem = f.getAnnotation(Element.class);
            if (jElem != null) {
                if (!FileSystemUtils.isEmpty(jElem.name()))
                    fName = jElem.name();
                // Only the first child with this name is read; two <point> children fill a
                // single-valued field from the first.
                value = parseElement(fType, detail.getFirstChildByName(0, fName));
                if (value == null) {
                    if (jElem.required())
                        throw new CotParseException("Missing required element: " + fName);
                    continue;
                }
            }

            // Simple XML object list
            jArray = f.getAnnotation(ElementList.class);
            if (jArray != null) {
                if (!FileSystemUtils.isEmpty(jArray.name()))
                    fName = jArray.name();
                String entryName = jArray.entry();
                // Inline lists take their entries straight from this detail's children; otherwise
                // the entries sit under a wrapper child named after the field.
                CotDetail lastElement = jArray.inline() ? detail : detail.getFirstChildByName(0,
                                                                                              fName);
                // With an empty entry name every child is taken, otherwise only children with the
                // entry name. A present wrapper with no matching children yields an empty
                // collection or zero-length array rather than null, so it satisfies a required
                // list.
                if (lastElement != null)
                    value = parseCollection(object, f, FileSystemUtils.isEmpty(entryName)
                                                        ? lastElement.getChildren()
                                                        : lastElement.getChildrenByName(entryName));
                if (value == null) {
                    if (jArray.required()) {
                        throw new CotParseException("Missing required element list: " + fName);
                    }
                    continue;
                }
            }

            // Set the value for this field
            if (value != null) {
                f.setAccessible(true);
                try {
                    // Field.set unboxes wrapper values for primitive fields, e.g. Integer 7 into
                    // an int field; a type mismatch raises IllegalArgumentException, reported here
                    // as a CotParseException.
                    f.set(object, value);
                } catch (Exception e) {
                    throw new CotParseException("Failed to set field \"" + fName + "\": to "
                                                + value, e);
                }
            }
        }
        return object;
    }

    /**
     * Sizes the array to the detail list and fills each slot with a full recursive parse of its
     * detail, never with text conversion.
     */
    private static Object parseArray(Class<?> elemClass,
                                     List<CotDetail> details)
        throws CotParseException {
        final Object array;
        try {
            array = Array.newInstance(elemClass, details.size());
        } catch (Exception e) {
            throw new CotParseException(
                "Failed to get array constructor", e);
        }

        for (int i = 0; i < details.size(); i++)
            Array.set(array, i, parse(details.get(i), elemClass));
        return array;
    }

    /**
     * Parse a detail into a value of the given class, using the inner text for
     * primitives, strings and enums
     *
     * @param elemClass Element class
     * @param detail Detail to parse
     * @return Converted object or null if it couldn't be done
     * @throws CotParseException if the parsing process failed
     */
    private static Object parseElement(Class<?> elemClass, CotDetail detail)
        throws CotParseException {
        Object value = null;
        // A missing child gives null, which the caller treats as absent.
        if (detail == null) {
            return value;
        }
        // Primitives, strings and enums take the element's inner text; <count>5</count> into an
        // int field yields Integer 5 via parseScalar. Enum text must match a constant name
        // exactly, as the enum's valueOf requires.
        if (elemClass.isPrimitive() || elemClass == String.class
            || Enum.class.isAssignableFrom(elemClass)) {
            String text = detail.getInnerText();
            if (!FileSystemUtils.isEmpty(text)) {
                value = convertText(elemClass, text);
            }
        } else if (elemClass.isArray()) {
            // Arrays take all children of the element, whatever their names.
            value = parseArray(elemClass.getComponentType(),
                               detail.getChildren());
        } else {
            value = parse(detail, elemClass);
        }
        return value;
    }

    /**
     * Fills a collection for a generic field such as List<Foo>, or an array for an array field;
     * returns null for any other field type, which the caller treats as a missing list.
     */
    private static Object parseCollection(Object instance, Field f,
                                          List<CotDetail> details)
        throws CotParseException {
        Class<?> collType = f.getType();
        // Check field type to see if it's a collection
        Type type = f.getGenericType();
        if (type instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) type;

            // Validate generic type
            Type[] actualTypes = pType.getActualTypeArguments();
            if (actualTypes.length != 1) {
                throw new CotParseException(
                    "Invalid collection type: " + collType);
            }

            // The single type argument is taken as a plain class, and each entry is converted with
            // it by parseElement.
            Class<?> elemClass = (Class<?>) actualTypes[0];

            Collection<Object> coll = null;

            try {
                // Collection may already be set by the object's constructor
                coll = (Collection<Object>) f.get(instance);
            } catch (Exception ignore) {
            }

            if (coll == null) {
                // Get the appropriate collection type
                try {
                    // Interface types have no constructor; List falls back to ArrayList, while any
                    // other interface, such as Set, raises a CotParseException.
                    Constructor<?> collCtor = collType.getConstructor();
                    coll = (Collection<Object>) collCtor.newInstance();
                } catch (Exception e) {
                    // If we can't build this collection, see if we can build an ArrayList
                    if (collType == List.class)
                        coll = new ArrayList<>();
                    else {
                        throw new CotParseException(
                            "Failed to get list type for class: " + collType, e);
                    }
                }
            }

            final Method add;
            try {
                // add is looked up on the runtime class and then invoked reflectively for each
                // entry.
                add = coll.getClass().getMethod("add", Object.class);
            } catch (Exception e) {
                throw new CotParseException(
                    "Failed to find add method for " + coll.getClass(), e);
            }

            for (CotDetail sub : details) {
                Object obj = parseElement(elemClass, sub);
                // Entries that parse to null, e.g. from empty text, are dropped, so the collection
                // can be shorter than the child list.
                if (obj != null) {
                    try {
                        add.invoke(coll, obj);
                    } catch (Exception e) {
                        throw new CotParseException(
                            "Failed to add object to collection", e);
                    }
                }
            }

            return coll;
        } else if (collType.isArray()) {
            // Field type is a basic array
            return parseArray(collType.getComponentType(), details);
        }
        return null;
    }

    private static Object convertText(Class<?> fType, String text)
        throws CotParseException {
        // Null and empty text both mean absent.
        if (FileSystemUtils.isEmpty(text))
            return null;
        if (fType == String.class)
            return text;
        return parseScalar(fType, text);
    }

    /**
     * Maps the target type to a static String parser. int uses Integer.parseInt, the other
     * primitives look up "parse" plus the wrapper's simple name (long becomes Long.parseLong), and
     * non-primitive types use their own static valueOf(String), which covers wrappers and enums.
     */
    private static Object parseScalar(Class<?> fType, String text)
        throws CotParseException {
        // Convert primitives to wrapper classes
        Class<?> clazz = fType;
        Method valueOf = null;
        try {
            if (fType == Integer.TYPE) {
                clazz = Integer.class;
                valueOf = clazz.getMethod("parseInt", String.class);
            } else if (fType == Long.TYPE)
                clazz = Long.class;
            else if (fType == Short.TYPE) {
                clazz = Short.class;
            } else if (fType == Byte.TYPE)
                clazz = Byte.class;
            else if (fType == Float.TYPE)
                clazz = Float.class;
            else if (fType == Double.TYPE)
                clazz = Double.class;
            else if (fType == Boolean.TYPE) {
                clazz = Boolean.class;
            } else if (fType == Character.TYPE)
                clazz = Character.class;
            else
                valueOf = fType.getMethod("valueOf", String.class);

            if (valueOf == null)
                valueOf = clazz.getMethod("parse" + clazz.getSimpleName(),
                                          String.class);
        } catch (Exception e) {
            throw new CotParseException(
                "Failed to find valueOf method for " + clazz.getSimpleName(),
                e);
        }

        try {
            // The parsing methods are static, so the receiver passed to invoke is ignored; text
            // "abc" for an int throws NumberFormatException inside invoke, which is reported as a
            // parse failure.
            return valueOf.invoke(clazz, text);
        } catch (Exception e) {
            throw new CotParseException(
                "Failed to parse " + text + " as " + clazz.getSimpleName(), e);
        }
    }
}
