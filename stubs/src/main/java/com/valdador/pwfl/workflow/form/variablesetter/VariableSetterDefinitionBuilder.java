// Stand-in for the workflow platform: definition of a variable setter.
package com.valdador.pwfl.workflow.form.variablesetter;

import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;

public class VariableSetterDefinitionBuilder extends CommonDefinitionBuilder<VariableSetterDefinitionBuilder> {
}
