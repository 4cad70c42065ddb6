// Stand-in for the workflow platform: the icons that components name.
package com.valdador.pwfl.web.ui;

public enum SilkIconPack {
	DATABASE, DATABASE_ERROR, PAGE_GO, PRINTER, SCRIPT_CODE, SCRIPT_ERROR, TABLE_ADD, TABLE_LIGHTNING, TABLE_SAVE
}
