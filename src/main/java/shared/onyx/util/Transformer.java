/*
 * Turns one input value into one result through apply.
 */
package shared.onyx.util;

public interface Transformer<InputType, ResultType>
{

  ResultType apply(InputType what);

}
