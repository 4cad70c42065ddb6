// Stand-in for the workflow platform: a row of table document_classes.
package com.valdador.pwfl.archive;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DocumentClass {

	private final Long id;
	private final String name;
}
