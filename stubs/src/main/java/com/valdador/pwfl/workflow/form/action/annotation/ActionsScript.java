// Stand-in for the workflow platform: the browser script, under the plug-in's resources, that a
// component's form page loads.
package com.valdador.pwfl.workflow.form.action.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionsScript {

	String value();
}
