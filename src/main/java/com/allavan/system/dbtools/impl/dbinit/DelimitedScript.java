/*
 * Splits SQL script text into statements by scanning it line by line while tracking two states: an
 * open quote character and an open block comment. Delimiters inside either state are ignored. A
 * statement ends at ';' when semicolon is set, or at any line whose trimmed text equals
 * delimiterLine ignoring case.
 */
package com.allavan.system.dbtools.impl.dbinit;

import java.util.ArrayList;
import java.util.List;

import com.allavan.ext.system.dbtools.dbinit.Script;

/**
 * A script that ends statements at ';' and/or at a line holding only a delimiter word (such as "go" or "/").
 * Quoted text is kept as is; "--" and block comments are dropped.
 */
public class DelimitedScript extends Script {

	private String dbTypeName;

	private boolean semicolon;

	private String delimiterLine;

	public DelimitedScript(String dbTypeName, boolean semicolon, String delimiterLine) {
		this.dbTypeName = dbTypeName;
		this.semicolon = semicolon;
		this.delimiterLine = delimiterLine;
	}

	public String getDBTypeName() {
		return dbTypeName;
	}

	protected List splitStatements(String text) {
		List statements = new ArrayList();
		StringBuffer current = new StringBuffer();
		char quote = 0;
		boolean inComment = false;
		String[] lines = text.split("\r\n|\r|\n", -1);
		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];
			// A delimiter line counts only outside quotes and comments; with delimiterLine "go",
			// the line " GO " ends the statement.
			if (quote == 0 && !inComment && delimiterLine != null && line.trim().equalsIgnoreCase(delimiterLine)) {
				addStatement(statements, current);
				continue;
			}
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				char next = i + 1 < line.length() ? line.charAt(i + 1) : 0;
				if (inComment) {
					if (c == '*' && next == '/') {
						inComment = false;
						i++;
					}
				} else if (quote != 0) {
					// Inside quotes every character is kept, so the ';' in 'a;b' stays; a doubled
					// '' closes and reopens the quote, keeping both.
					current.append(c);
					if (c == quote)
						quote = 0;
				} else if (c == '-' && next == '-') {
					break;
				} else if (c == '/' && next == '*') {
					inComment = true;
					i++;
				} else if (c == ';' && semicolon) {
					addStatement(statements, current);
				} else {
					if (c == '\'' || c == '"')
						quote = c;
					current.append(c);
				}
			}
			// Each line ends with '\n', so statements and quoted text spanning lines keep their
			// line breaks.
			current.append('\n');
		}
		addStatement(statements, current);
		return statements;
	}

	private static void addStatement(List statements, StringBuffer current) {
		String sql = current.toString().trim();
		// Trimming and skipping empty text means consecutive delimiters or comment-only lines
		// yield no statement.
		if (sql.length() > 0)
			statements.add(sql);
		current.setLength(0);
	}

}
