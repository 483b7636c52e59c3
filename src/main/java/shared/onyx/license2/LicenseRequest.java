/*
 * A license request made of a command and a property map. It can be filled through setters, or
 * parsed as a SAX handler from an ApemapLicenseRequest element and its property elements.
 * appendXml writes the same element layout back, so parsed requests can be serialized again.
 * applyResult lets PaymentResult.fillProperties add its "inapp." entries to the same map. Keys and
 * values pass through sanitize on output.
 */
package shared.onyx.license2;

import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import shared.onyx.payment.PaymentResult;
import shared.onyx.service.TokenSource;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.PropertyMap;

public class LicenseRequest extends DefaultHandler
{
  private String command = null;
  private PropertyMap properties = new PropertyMap();

  public LicenseRequest(String command, PropertyMap optProperties)
  {
    this.command = command;
    if (optProperties != null)
    {
      // The caller's map is kept by reference, so every setter writes into it.
      this.properties = optProperties;
    }
  }

  public void addUserTokens(String[] tokens)
  {
    // The tokens are joined with ";", a character that sanitize keeps.
    properties.put("usertokens", CollectionUtils.joinArray((Object[])tokens, ";"));
  }

  @Override
  public void startElement(String namespace, String localname, String qname, Attributes attributes)
  {
    // Matches on qname only; all other elements are ignored.
    if (qname.equals("ApemapLicenseRequest"))
    {
      this.command = attributes.getValue("command");

    } else if (qname.equals("property"))
    {
      String key = attributes.getValue("name");
      String value = attributes.getValue("value");
      properties.put(key, value);
    }
  }

  public void setTransactionId(String id)
  {
    properties.put("transactionid", id);
  }

  public void setContentId(String id)
  {
    properties.put("contentid", id);
  }

  public void applyResult(TokenSource forTokens, PaymentResult result)
  {
    if (result != null)
    {
      // A null result leaves the properties unchanged.
      result.fillProperties(forTokens, properties);
    }
  }

  public void setGroupIdShort(String groupIdShort)
  {
    properties.put("groupidshort", groupIdShort);
  }

  public void setMagic(String magic)
  {
    properties.put("magic", magic);
  }

  public PropertyMap getProperties()
  {
    return properties;
  }

  public void appendXml(String deviceId, StringBuffer out)
  {
    // The command and deviceId are inserted as given; only map keys and values go through
    // sanitize.
    out.append("<ApemapLicenseRequest command=\"" + this.command + "\" >\n");

    out.append("    <properties>\n");
    Enumeration<Object> keys = this.properties.keys();
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      Object value = this.properties.get(key);

      // Concatenating with "" turns null into "null". Quotes, angle brackets and ampersands become
      // spaces, so a"b<c is written as a b c.
      out.append("        <property name=\"" + sanitize("" + key) + "\" value=\"" +
          sanitize("" + value) + "\"/>\n");
    }

    if (deviceId != null)
    {
      // Appended after the map entries, so a map that already holds deviceid produces two such
      // properties.
      out.append("        <property name=\"deviceid\" value=\"" + deviceId + "\"/>\n");
    }

    out.append("    </properties>\n");
    out.append("</ApemapLicenseRequest>\n");
  }

  @Override
  public void endElement(String namespace, String localname, String qname)
  {
  }

  // Replaces every character outside the allowed set with a space.
  private static String sanitize(String input)
  {
    // Each input character yields exactly one output character, so the length never changes.
    StringBuilder output = new StringBuilder();
    for (int index = 0; index < input.length(); ++index)
    {
      char cur = input.charAt(index);
      if (isSafeChar(cur))
      {
        output.append(cur);
      } else
      {
        output.append(" ");
      }
    }

    return output.toString();
  }

  private static boolean isSafeChar(char check)
  {
    // True only for ASCII letters and digits and nine listed punctuation characters, space
    // included. Every other character, non-ASCII letters too, is false.
    if ('A' <= check && check <= 'Z')
    {
      return true;
    }
    else if ('a' <= check && check <= 'z')
    {
      return true;
    }
    else if ('0' <= check && check <= '9')
    {
      return true;
    }
    else if (check == ' ')
    {
      return true;
    }
    else if (check == '-')
    {
      return true;
    }
    else if (check == '_')
    {
      return true;
    }
    else if (check == '/')
    {
      return true;
    }
    else if (check == ':')
    {
      return true;
    }
    else if (check == ',')
    {
      return true;
    }
    else if (check == '.')
    {
      return true;
    }
    else if (check == '@')
    {
      return true;
    }
    else if (check == ';')
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
