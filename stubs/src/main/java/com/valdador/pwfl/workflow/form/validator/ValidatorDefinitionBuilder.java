// Stand-in for the workflow platform: definition of a form validator.
package com.valdador.pwfl.workflow.form.validator;

import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;

public class ValidatorDefinitionBuilder extends CommonDefinitionBuilder<ValidatorDefinitionBuilder> {
}
