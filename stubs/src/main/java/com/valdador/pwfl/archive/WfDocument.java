// Stand-in for the workflow platform: a document stored in the archive.
package com.valdador.pwfl.archive;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class WfDocument {

	private final Long id;
	private final String fileName;
}
