/*
 * One row of the top-up list: shown text, action string and charge id.
 */
package Leo;

public final class MoneyChargeEntry {
	public String content;
	public String url;
	public String id;
}
