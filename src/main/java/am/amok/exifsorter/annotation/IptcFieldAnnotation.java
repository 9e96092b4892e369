package am.amok.exifsorter.annotation;

import am.amok.exifsorter.model.column.IptcMetadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter that gives an IPTC tag
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IptcFieldAnnotation {

	/** Defines the type */
	IptcMetadata type();
	
	/** Describes the text key or format string */
	String key();
	
	/** Indicates whether column is enabled or not */
	boolean enabled() default true;

}
