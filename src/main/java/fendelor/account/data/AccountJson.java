package fendelor.account.data;

import shared.onyx.serial.JsonObject;
import shared.onyx.serial.ObjectSerializer;

/**
 * provides the utility to serialize and deserialize an account instance.
 */
public final class AccountJson {
  /**
   * Only declared fields are serialized.
   */
  private static final ObjectSerializer MAPPER = new ObjectSerializer(false).setDeclaredOnly(true);

  /** uses the mapper to serialize the given account. */
  public static String toJson(Account account) throws Exception {
    return MAPPER.serialize(account).toString();
  }

  /** uses the mapper to deserialize the object at the given json. */
  public static Account fromJson(String json) throws Exception {
    // Null or empty json yields a fresh account, no credentials and enabled, instead of a parse
    // error.
    if (json == null || json.length() == 0) {
      return new Account();
    }
    return (Account) MAPPER.deserialize(new JsonObject(json), Account.class);
  }
}
