package co.com.elrelin.taxi.TaxiCabDriver.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * This annotation is used to subscribe to own events on the event bus.
 */

@Target(ElementType.METHOD)
public @interface EventBusHook {
}
