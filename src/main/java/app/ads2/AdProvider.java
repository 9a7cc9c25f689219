/*
 * Ad provider choices: none, GMS, HMS, or all of them.
 */
package app.ads2;

public enum AdProvider {
	NONE,
	GMS,
	HMS,
	ALL
}
