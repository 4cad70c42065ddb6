package com.valdador.colas.applications;

import com.plusmpm.CUF.util.extension.DynamicTableFunctions;
import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.variable.Variable;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Generuje plik CSV na podstawie tabeli dynamicznej, zapisuje do podanej klasy dokumentow
 * 
 *
 */
@Application
public class GenerateCSVFile {

	private Logger log = Logger.getLogger(GenerateCSVFile.class);

	private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	/**
	 * Prepended as a string to the content. Encoding it as UTF-8 in saveInArchive turns it back
	 * into these three bytes.
	 */
	private byte[] BOM = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }; // UTF8 BOM

	@Autowired
	private DocumentClassService documentClassService;

	@Autowired
	private DocumentService documentService;

	/**
	 * Function defines new Application. Execute method defined in this
	 * definition will be used as backend for the application.
	 * <p>
	 * Body of this function is essentially constant to maximize its
	 * readability.
	 *
	 * @param builder {@code ApplicationDefinitionBuilder} object to create
	 *            application definition
	 */
	@Define
	public void definition(ApplicationDefinitionBuilder builder) {

		builder //
				.id("generate-csv-file-app") //
				.name("Generowanie pliku CSV tabeli dynamicznej") //
				.description("Generuje plik CSV na podstawie tabeli dynamicznej oraz zapisuje do danej klasy dokumentów") //
				.category(Categories.DOCUMENTS) //
				.icon(SilkIconPack.PAGE_GO) //
				.parameter() //
				.id("docClassName") //
				.name("Nazwa klasy dokumentów") //
				.type(Types.STRING) //
				.create() //
				.parameter() //
				.id("tableColumnIds") //
				.name("Zmienne tabeli dynamicznej") //
				.type(Types.VARIABLE_ARRAY) //
				.create() //
				.parameter() //
				.id("fileName") //
				.name("Nazwa pliku CSV") //
				.type(Types.STRING) //
				.create() //
				.parameter() //
				.id("fileDesc") //
				.name("Opis pliku CSV") //
				.type(Types.STRING) //
				.create();
	}

	/**
	 * Method is main action backend method. Builds the CSV file, saves it in
	 * the archive and attaches it to the process.
	 */
	public void execute( //
			@Param String docClassName, //
			@Param Variable[] tableColumnIds, //
			@Param String fileName, //
			@Param String fileDesc, //
			ApplicationContext context, //
			ActivityContextMap activityContextMap, //
			UserInfo userInfo //
	) {
		log.trace("***GenerateCSVFile - start****");

		// An unknown class name fails here with IllegalArgumentException, before any content is
		// built.
		Assert.isTrue(documentClassService.getDocumentClass(docClassName) != null, "Wrong document class name " + docClassName + ".");

		List<Map<String, String>> columnsData = new ArrayList<>();
		for (Variable column : tableColumnIds) {
			// Every selected variable must be an array, because each one is a table column. The
			// first non-array variable aborts the run.
			Assert.isTrue(column.isArray(), "Wrong variable " + column.getId() + ". Only ARRAY");
			Map<String, String> columnData = new HashMap<>();
			columnData.put("id", column.getId());
			columnData.put("name", column.getName());
			columnsData.add(columnData);
		}
		log.debug("columnsData: " + columnsData);

		String content = getCSVData(columnsData, activityContextMap);
		log.debug("CSV: " + content);

		WfDocument wfDocument = saveInArchive(content, docClassName, userInfo.getUserName(), fileName, fileDesc);
		// The archive entry records the calling user, but the attachment is made as "admin".
		documentService.attachDocumentToProcess(wfDocument, "admin", context.getProcessId(), context.getActivityId());

		log.trace("***GenerateCSVFile - stop****");
	}

	/**
	 * Gets the CSV data.
	 * 
	 *
	 * @param columnsData the columns data
	 * @param activityContextMap the activity context map
	 * 
	 *            return the CSV data
	 */
	private String getCSVData(List<Map<String, String>> columnsData, ActivityContextMap activityContextMap) {
		List<String> lines = new ArrayList<>();
		List<String> columnIds = new ArrayList<>();

		List<String> columnNames = new ArrayList<>();
		for (Map<String, String> columnData : columnsData) {
			columnNames.add(columnData.get("name"));
			columnIds.add(columnData.get("id"));
		}

		// The header uses variable names, while the rows below look values up by variable id. The
		// ';' separator is written with no quoting or escaping.
		StringBuilder headerLine = new StringBuilder("");
		for (String headerName : columnNames) {
			if (headerLine.length() == 0) {
				headerLine.append(headerName);
			} else {
				headerLine.append(";" + headerName);
			}
		}
		lines.add(headerLine.toString());

		String[] columnIDs = new String[columnIds.size()];
		columnIDs = columnIds.toArray(columnIDs);

		// The table is read from the flattened context, where each array variable is a ';'-joined
		// string.
		List<Map<String, String>> table = DynamicTableFunctions.convertFromMapToListOfMaps(getContextMap(activityContextMap), columnIDs);
		for (Map<String, String> row : table) {
			StringBuilder rowLine = new StringBuilder("");
			for (String columnId : columnIDs) {
				if (rowLine.length() == 0) {
					// A missing cell comes back as null from the map and is written as the text
					// "null".
					rowLine.append(row.get(columnId));
				} else {
					rowLine.append(";" + row.get(columnId));
				}
			}
			lines.add(rowLine.toString());
		}

		String content = "";
		// Lines are joined with CRLF and no trailing line break. A header plus two rows gives
		// "h\r\nr1\r\nr2".
		for (int i = 0; i < lines.size(); i++) {
			if (i == 0) {
				content = lines.get(i);
			} else {
				content += "\r\n" + lines.get(i);
			}
		}

		// The BOM goes before the header, so the file starts with EF BB BF when encoded as UTF-8.
		return new String(BOM, UTF8_CHARSET) + content;
	}

	/**
	 * Save in archive.
	 * 
	 *
	 * @param text the text
	 * @param docClassName the doc class name
	 * @param userName the user name
	 * @param fileName the file name
	 * @param fileDesc the file desc
	 * @return the w f document
	 */
	private WfDocument saveInArchive(String text, String docClassName, String userName, String fileName, String fileDesc) {
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		DocumentClass toClass = documentClassService.getDocumentClass(docClassName);

		DocumentService documentService = ServiceFactory.getDocumentService();
		DocumentDefinition documentDefinition = new DocumentDefinition();
		documentDefinition.setDescription(fileDesc);
		documentDefinition.setDocumentClassId(toClass.getId());
		// ".csv" is always appended, so "raport" becomes "raport.csv".
		documentDefinition.setFileName(fileName + ".csv");

		documentDefinition.setUserName(userName);

		// The text is encoded as UTF-8 to match the prepended BOM.
		documentDefinition.setInputStream(new ByteArrayInputStream(text.getBytes(UTF8_CHARSET)));
		return documentService.addDocument(documentDefinition);
	}

	/**
	 * Gets the context map.
	 * 
	 *
	 * @param activityContextMap the activity context map
	 * @return the context map
	 */
	private Map<String, Object> getContextMap(ActivityContextMap activityContextMap) {
		// Arrays become ';'-joined strings, and every value is keyed by
		// variable id.
		Map<String, Object> contextMap = new HashMap<String, Object>();
		Map<String, Variable> context = activityContextMap.getVariables();
		for (String key : context.keySet()) {
			Variable variable = context.get(key);
			if (variable.isArray()) {
				Object[] objectArray = (Object[]) variable.getValue();

				contextMap.put(variable.getId(), StringUtils.join(objectArray, ";"));

			} else {
				contextMap.put(variable.getId(), variable.getValue());
			}
		}
		return contextMap;
	}

}
