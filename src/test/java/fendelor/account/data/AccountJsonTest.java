package fendelor.account.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.onyx.web.Credentials;

@RunWith(RobolectricTestRunner.class)
public class AccountJsonTest {

  @Test
  public void accountKeepsItsFieldsAndLeavesOutTheIgnoredBackend() throws Exception {
    Account account = new Account();
    account.setCredentials(new Credentials("hiker@example.org", "s3cr\u00e9t"));
    account.setRemembered(true);
    account.setEnabled(false);

    String json = AccountJson.toJson(account);
    assertFalse(json, json.contains("backend"));

    Account back = AccountJson.fromJson(json);
    assertEquals("hiker@example.org", back.getEmail());
    assertEquals("s3cr\u00e9t", back.getPassword());
    assertTrue(back.isRemembered());
    assertFalse(back.isEnabled());
    assertSame(Backend.DEFAULT, back.getBackend());
  }
}
