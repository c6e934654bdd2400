/*
 * Empty class with no fields or methods.
 */
package valrarix._engine30;

public class Placeholder {
}
