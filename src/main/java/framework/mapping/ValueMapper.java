package framework.mapping;

/**
 * Maps a string to an integer ID or vice versa.
 * 
 */
public interface ValueMapper {
	/**
	 * Gets name by specified ID.
	 * 
	 * @param id
	 *            The numeric ID
	 * @return name
	 */
	public String toName(int id);

	/**
	 * Gets ID by specified name.
	 * 
	 * @param name
	 *            The string name
	 * @param strict
	 *            The flag to indicate whether it is strict mode to get ID
	 * @return id
	 */
	public int toId(String name, boolean strict);

	/**
	 * Gets ID by specified name.
	 * 
	 * @param name
	 *            The string name
	 * @return id
	 */
	public int toId(String name);

	/**
	 * Validate the given ID whether it is within the valid ID set.
	 * 
	 * @param id
	 *            the integer ID
	 * @return flag
	 */
	public boolean isValidId(int id);

	/**
	 * Validate the given name whether it is within the valid name set.
	 * 
	 * @param name
	 *            the string
	 * @return flag
	 */
	public boolean isValidName(String name);
}
