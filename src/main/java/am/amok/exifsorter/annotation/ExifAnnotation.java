package am.amok.exifsorter.annotation;

import am.amok.exifsorter.model.column.SpecialColumn;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter that gives one of the program's own columns
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExifAnnotation {

	/** Defines the type */
	SpecialColumn type();
	
	/** Describes the text key or format string */
	String key();
	
	/** Indicates whether column is enabled or not */
	boolean enabled() default true;
	
	/** Indicates whether column is visible or not */
	boolean visible() default true;
	
	/** Indicates whether column is editable or not */
	boolean editable() default true;	

}
