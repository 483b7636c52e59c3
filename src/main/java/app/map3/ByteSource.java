/*
 * Declares an empty public class with no fields or methods.
 */
package app.map3;

public class ByteSource
{
}
