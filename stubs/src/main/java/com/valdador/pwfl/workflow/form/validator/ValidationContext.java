// Stand-in for the workflow platform: handed to validators; the plug-in reads nothing from it.
package com.valdador.pwfl.workflow.form.validator;

public class ValidationContext {
}
