package co.com.elrelin.taxi.TaxiCabDriver.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method with the name of a profile preference, readable at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProfilePreference {
    /**
     * Required element with no default; each annotated method must name its preference.
     */
    String name();
}
