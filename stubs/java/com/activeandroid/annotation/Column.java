/*
 * Small working replacement of ActiveAndroid over android.database.sqlite: names the column a
 * field of a Model subclass is stored in (int, boolean, String or java.util.Date fields).
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();
}
