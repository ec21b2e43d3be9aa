// Stand-in for the host map application (not part of the plug-in): deprecation details annotation.
package atak.core;

public @interface ahs {

    boolean forRemoval() default false;

    String removeAt() default "";

    String since() default "";
}
