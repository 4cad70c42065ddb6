// Stand-in for the workflow platform: what a new document is stored from.
package com.valdador.pwfl.archive.util;

import java.io.InputStream;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DocumentDefinition {

	private String description;
	private Long documentClassId;
	private String fileName;
	private String userName;
	private InputStream inputStream;
}
