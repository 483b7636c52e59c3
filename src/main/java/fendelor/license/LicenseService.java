/*
 * Client for the license web service: a shared instance holds REST clients whose endpoint is the
 * license base URL from ServerConfig joined with a fixed sub-path. Queries run either directly,
 * throwing on failure, or as tasks on the PRIORITY_B executor whose finish hands the callback
 * either the result or the failure, not both. isBindingValid checks a license record locally
 * against this device, the binding count and the binding period.
 */
package fendelor.license;

import java.util.Collection;

import shared.onyx.file.FileTask;
import shared.onyx.file.ServerConfig;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Producer;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.web.RestClient;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

public class LicenseService {
   public static interface LicenseInfoCallback {
      void onResult(Collection<WebLicenseInfoDto> result, Exception failure);
   }

   public static interface LicenseDtoCallback {
      void onResult(Collection<LicenseDto> result, Exception failure);
   }

   public static LicenseService instance = new LicenseService();

   /**
    * readConfig builds the path each time the producer is asked, not when the client is created.
    */
   private RestClient<WebLicenseInfoDto> licenseInfoCall = 
         new RestClient<WebLicenseInfoDto>(new Producer() {
            @Override
            public Object produce() {
               return path();
            }

            public String path() {
               return readConfig("info");
            }
         }, WebLicenseInfoDto.class);
   private RestClient<Integer> userConnectCall = 
         new RestClient<Integer>(new Producer() {
            @Override
            public Object produce() {
               return path();
            }

            public String path() {
               return readConfig("connect2user");
            }
         }, Integer.class);
   private RestClient<LicenseDto> licenseCall = 
         new RestClient<LicenseDto>(new Producer() {
            @Override
            public Object produce() {
               return path();
            }

            public String path() {
               return readConfig("getlicense");
            }
         }, LicenseDto.class);

   public Collection<WebLicenseInfoDto> getLicenseInfos(WebLicenseInfoSearchDto keyInfo) throws Exception {
      return licenseInfoCall.queryList(keyInfo);
   }

   public void loadLicenseInfos(final WebLicenseInfoSearchDto keyInfo, final LicenseInfoCallback callback) {
      // A one-element array carries the result from execute to finish, since the anonymous task
      // can only capture final locals.
      final Object[] result = new Object[1];
      TaskExecutor.execute(new Task() {
         @Override
         public void execute() throws Exception {
            result[0] = getLicenseInfos(keyInfo);
            Thread.sleep(1000);
         }

         @Override
         public void finish() {
            if (callback != null) {
               if (failure == null) {
                  callback.onResult((Collection<WebLicenseInfoDto>) result[0], null);
               } else {
                  callback.onResult(null, (Exception) failure);
               }
            }
         }
      }, ExecutorId.PRIORITY_B);
   }

   public Collection<LicenseDto> getLicenses(GetLicenseDto keyInfo) throws Exception {
      return licenseCall.queryList(keyInfo);
   }

   public void loadLicenses(final GetLicenseDto searchInfo, final LicenseDtoCallback callback) {
      final Object[] result = new Object[1];
      TaskExecutor.execute(new Task() {
         @Override
         public void execute() throws Exception {
            result[0] = getLicenses(searchInfo);
         }

         @Override
         public void finish() {
            if (callback != null) {
               if (failure == null) {
                  callback.onResult((Collection<LicenseDto>) result[0], null);
               } else {
                  callback.onResult(null, (Exception) failure);
               }
            }
         }
      }, ExecutorId.PRIORITY_B);
   }

   /**
    * A device found in the history is accepted at once; otherwise the count is checked before the
    * period, and the first failing check appends its message to failMsg when one is given.
    */
   public boolean isBindingValid(String deviceId, WebLicenseInfoDto licenseInfo, StringBuffer failMsg) {
      if (deviceId != null && licenseInfo != null && licenseInfo.deviceIdHistory != null) {
         // The dashes make contains match a whole dash-delimited entry, so id 12 does not match
         // inside -312-.
         String dashedId = '-' + deviceId + '-';
         if (licenseInfo.deviceIdHistory.contains(dashedId)) {
            return true;
         }
      }

      if (licenseInfo.getCurBindCount() > licenseInfo.getMaxBindCount()) {
         if (failMsg != null) {
            failMsg.append(StringUtil.fillPlaceholders(StringTable.bindCountExceeded, new String[] { String.valueOf(licenseInfo
                  .getCurBindCount()) }));
         }
         return false;
      } else {
         // compare in whole days since the epoch
         int curDay = (int) (System.currentTimeMillis() / 1000L / 3600L / 24L);
         int firstBindDay = (int) (licenseInfo.getFirstBindTimeStamp() / 1000L / 3600L / 24L);
         int bindDauer = licenseInfo.getMaxBindDuration();
         // The last day of the period still counts: a first bind on day 19000 with 30 days is
         // valid through day 19030 and fails from 19031.
         if (curDay > firstBindDay + bindDauer) {
            if (failMsg != null)
               failMsg.append(StringTable.bindDurationExpired);
            return false;
         }
         return true;
      }
   }

   /**
    * Joins the license base URL with one endpoint name.
    */
   private static String readConfig(String path) {
      return FileTask.joinPath(ServerConfig.getInstance().buildUrl(ServerConfig.license), path);
   }
}
