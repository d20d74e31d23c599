package com.garbetra.apps.edirectory.arcaKit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a POJO as a Edirectory Entity. Edirectory entities provide a <br>
 * convenient way to add a POJO to Edirectory API. <br>
 * <br>
 * Next is a sample on how it works. The entity MUST implement the
 * {@link com.garbetra.apps.edirectory.arcaKit.AKEntity} interface and it may
 * indicate a valid resource, as defined in
 * {@link com.garbetra.apps.edirectory.arcaKit.constants.AKResource}. <br>
 * <br>
 * [html] <br>
 * <pre>
 * &#064;AKEntity(resource = AKResource.Listing) <br>
 * public class Listing implements com.garbetra.apps.edirectory.arcaKit.AKEntity {<br>
 * <br>
 * 	public String id;<br>
 * <br>
 * 		....<br>
 * <br>
 * 	} <br>
 * </pre>
 * [/html]<br>
 *
 * @see com.garbetra.apps.edirectory.arcaKit.constants.AKResource
 * @see com.garbetra.apps.edirectory.arcaKit.AKEntity
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface AKEntity {
	/**
	 * Defines a valid resource for the entity that will be used for accessing
	 * Edirectory service
	 *
	 * @return The resource name. We suggest that you use something from
	 *         {@link com.garbetra.apps.edirectory.arcaKit.constants.AKResource}.
	 */
	String resource();
}
