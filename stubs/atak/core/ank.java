// Stand-in for the host map application (not part of the plug-in): converts a value between the host's types.
package atak.core;

public class ank {

    /**
     * @param value value to convert
     * @param from type the value is given as
     * @param to type wanted
     * @return the value as the wanted type, or null when no conversion is known
     */
    public static <S, T> T a(Object value, Class<S> from, Class<T> to) {
        return to.isInstance(value) ? to.cast(value) : null;
    }
}
