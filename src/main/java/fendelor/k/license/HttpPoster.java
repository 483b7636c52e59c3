/*
 * Sends a string as the body of an HTTP POST to the license URL from the shared server
 * configuration and returns the response body as text. The body is encoded as UTF-8, and the reply
 * is decoded with the platform default charset. Any status other than 200 becomes an IOException.
 * The output stream and the connection are closed in the finally block on every path, and errors
 * from closing are swallowed so they cannot replace the exception already in flight.
 */
package fendelor.k.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import shared.onyx.file.FileTask;
import shared.onyx.file.ServerConfig;
import shared.onyx.util.Logger;

public class HttpPoster
{	
	public String post(String data) throws IOException
    {
        String uri = ServerConfig.getInstance().buildUrl(ServerConfig.getLicense);
        HttpConnection hc = null;
        OutputStream os = null;
        
        try
        {
            Logger.logInfo("Data To Send: " + data, 0);
            
            String encoding = "UTF-8";
            // Mode 3 is Connector.READ_WRITE, which is needed because a request body is written
            // and a reply is read; true asks for timeout exceptions.
            hc = (HttpConnection)Connector.open(uri, 3, true);

            hc.setRequestMethod("POST");
            os = hc.openOutputStream();        	    
            os.write(data.getBytes(encoding));

            // Asking for the response code completes the request, so the whole body must be
            // written before this call.
            int rc = hc.getResponseCode();

            if (rc == 200) 
            {
                InputStream input = hc.openDataInputStream();
                ByteArrayOutputStream dfs = new ByteArrayOutputStream();
                FileTask.copyStream(input, dfs);
                byte[] b = dfs.toByteArray();
                Logger.logInfo("ReceiveBytes-Count: " + b.length, 0);
                // Decoded with the default charset, not with the UTF-8 used for sending.
                return new String(b);
            } 
            else 
            {
                throw new IOException("HTTP response code: " + rc);
            }
        }
        finally
        {
            if (os != null) 
            {
                try
                {
                    os.close();
                }
                catch (Exception e)
                {
                }
            }
            if (hc != null)
            {
                try
                {
                    hc.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
