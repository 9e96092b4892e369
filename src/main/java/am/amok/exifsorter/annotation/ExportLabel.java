package am.amok.exifsorter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value is exported, under the given label.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)

public @interface ExportLabel {

	/**
	 * Gets the label resource key
	 * 
	 * @return String
	 */
	String label();
	
}
