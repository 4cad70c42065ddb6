// Stand-in for the workflow platform: definition of an application.
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;

public class ApplicationDefinitionBuilder extends CommonDefinitionBuilder<ApplicationDefinitionBuilder> {
}
