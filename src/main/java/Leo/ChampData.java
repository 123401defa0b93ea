/*
 * Holds no fields or behaviour; construction does nothing.
 */
package Leo;

/**
 * CCanvas keeps one in champDat, but nothing in the project reads or fills it.
 */
public final class ChampData {

	public ChampData() {
	}
}
