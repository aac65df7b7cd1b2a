package unnamed;

/**
 * One keypad lookup hit: a contact's display name and its number with separators stripped.
 */
public class LookupResult {
	private String name;
	private String number;

	public LookupResult(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
