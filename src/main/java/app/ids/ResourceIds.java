/*
 * Holds three fixed integer resource identifiers that any class can read statically.
 */
package app.ids;

public abstract class ResourceIds{
	public static final int resIdFirst = 2130968617;
	public static final int resIdSecond = 2130968734;
	public static final int resIdThird = 2130968768;
}
