/*
 * Supplies credentials as a DynamicArray; TokenHelper reads their keys and first secret.
 */
package shared.onyx.service;

import shared.onyx.util.DynamicArray;

public interface TokenSource {

    DynamicArray<Credential> getTokens();
}
