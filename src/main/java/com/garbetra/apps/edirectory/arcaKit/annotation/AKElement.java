package com.garbetra.apps.edirectory.arcaKit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to define a field as something to be used on
 * Edirectory requests. The field and its content will be automatically picked
 * up and added to Edirectory.<br><br>
 * Usage sample:<br>
 * [code] <br>
 * &#064;AKElement<br>
 * private String firstName; <br>
 *<br>
 * &#064;AKElement(name="last_name")<br>
 * private String lastName; <br>
 *<br>
 * [/code]<br>
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface AKElement {

	/**
	 * The name of the element.
	 *
	 * If not set, the field name will be used.
	 */
	String name() default "";

	/**
	 * An array of elements with the same name.
	 *
	 * Used for duplicated names, like id[1], id[2]
	 */
	String[] names() default {};

	/**
	 * The format for {@link java.util.Date} fields.
	 *
	 *
	 * @see java.util.Date
	 */
	String format() default "MM/dd/yyyy HH:mm:ss";

}
