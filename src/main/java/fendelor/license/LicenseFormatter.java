/*
 * Formats a license info record as three localized lines: group, bindings used against the
 * maximum, and the last valid date; summaryText joins them, each followed by a blank line.
 */
package fendelor.license;

import java.util.Date;

import shared.onyx.lang.StringTable;
import shared.onyx.util.DateUtils;
import shared.onyx.util.StringUtil;
import shared.onyx.web.dto.WebLicenseInfoDto;

public final class LicenseFormatter {
;

   public static String[] summaryLines(WebLicenseInfoDto licInfo) {
      // The day count is multiplied by long factors, so it cannot overflow: 30 days are
      // 2,592,000,000 ms, more than an int holds.
      Date maxDate = new Date(licInfo.getFirstBindTimeStamp() + licInfo.getMaxBindDuration() * 24L * 3600L * 1000L);       
      StringBuffer tbuf = new StringBuffer();
      String[] result = {
             StringUtil.fillPlaceholders(StringTable.licenseGroupInfo, 
               new String[] { String.valueOf(licInfo.getGroupIdShort()) }),
             StringUtil.fillPlaceholders(StringTable.licenseBindCountInfo, 
               new String[] { String.valueOf(licInfo.getCurBindCount()), String.valueOf(licInfo.getMaxBindCount())}),
             StringUtil.fillPlaceholders(StringTable.licenseValidUntilInfo, 
               new String[] { DateUtils.formatDate(maxDate) }) 
      };
      return result;
   }

   public static StringBuffer summaryText(WebLicenseInfoDto licInfo) {
      Date maxDate = new Date(licInfo.getFirstBindTimeStamp() + licInfo.getMaxBindDuration() * 24L * 3600L * 1000L);       
      StringBuffer str = new StringBuffer();
      String[] result = summaryLines(licInfo);
      for (String line : result) {
         str.append(line);
         str.append("\n\n");
      }
      return str;
   }
}
