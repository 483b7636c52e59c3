/*
 * Member-less type that AsymmetricCipher.init accepts to carry key material.
 */
package shared.onyx.crypto2;

public interface CipherParameters {
}
