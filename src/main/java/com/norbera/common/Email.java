package com.norbera.common;

/**
 * Builds an HTML report: a heading followed by one-column tables of rows. Values are inserted as
 * given, so callers escape user text themselves.
 */
public class Email {
	private StringBuilder html = new StringBuilder();
	private boolean tableOpen = false;
	private boolean columnOpen = false;

	public void InitEmail(String title) {
		html = new StringBuilder("<html><body><h2>").append(title).append("</h2>");
		tableOpen = false;
		columnOpen = false;
	}

	/**
	 * Opens a table whose first row is its title, closing any table still open.
	 */
	public void InitTable(String title) {
		FinishTable();
		html.append("<table><tr><th align=\"left\">").append(title).append("</th></tr>");
		tableOpen = true;
	}

	public void PushTableHeader(String title, String icon, String subtitle) {
		EndColumn();
		html.append("<tr><td>");
		if (Has(icon))
			html.append("<img src=\"").append(icon).append("\"/> ");
		html.append("<b>").append(title).append("</b>");
		if (Has(subtitle))
			html.append("<br/>").append(subtitle);
		html.append("</td></tr>");
	}

	public void PushRow(String row) {
		EndColumn();
		html.append("<tr><td>").append(row).append("</td></tr>");
	}

	public void StartColumn() {
		EndColumn();
		html.append("<tr><td>");
		columnOpen = true;
	}

	public void PushColumnString(String s) {
		html.append(s);
	}

	/**
	 * Closes the open column, if any.
	 */
	public void EndColumn() {
		if (columnOpen) {
			html.append("</td></tr>");
			columnOpen = false;
		}
	}

	/**
	 * A row with the icon image, then prefix, bold title, suffix and text. With close false the
	 * column stays open for PushColumnString until EndColumn.
	 */
	public void PushTableRow(String prefix, String icon, String suffix, String title, String text, boolean close) {
		StartColumn();
		if (Has(icon))
			html.append("<img src=\"").append(icon).append("\" alt=\"").append(title).append("\"/><br/>");
		html.append(prefix).append("<b>").append(title).append("</b>").append(suffix).append(text);
		if (close)
			EndColumn();
	}

	/**
	 * Rows for each non-empty contact detail.
	 */
	public void PushTableContact(String org, String title, String email, String phone, String url, String note) {
		if (Has(org))
			PushRow("Organization: " + org);
		if (Has(title))
			PushRow("Title: " + title);
		if (Has(email))
			PushRow("Email: <a href=\"mailto:" + email + "\">" + email + "</a>");
		if (Has(phone))
			PushRow("Phone: " + phone);
		if (Has(url))
			PushRow("URL: <a href=\"" + url + "\">" + url + "</a>");
		if (Has(note))
			PushRow("Note: " + note);
	}

	/**
	 * Closes the open table, if any.
	 */
	public void FinishTable() {
		EndColumn();
		if (tableOpen) {
			html.append("</table>");
			tableOpen = false;
		}
	}

	public void FinishEmail() {
		FinishTable();
		html.append("</body></html>");
	}

	private static boolean Has(String s) {
		return s != null && !s.isEmpty();
	}

	public String GetEmail() {
		return html.toString();
	}
}
