/*
 * Fetches a URL over HTTP GET when constructed and keeps the whole response body as text in sb.
 * praseJsonData then parses that text as one JSON object and builds a ContactInfo from its email,
 * website_url, twitter_url and facebook_url strings. The fetch blocks the calling thread, and the
 * parse works only on the text already fetched.
 */
package com.dorsabex;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactJsonData {
	
    public String url;
    public String sb;
    private ContactInfo contactInfo=null;
	public ContactJsonData(String uri)
	  {
		  this.url=uri;
		  getJsonData();
	  }
	
	private String getJsonData() {
  
         HttpClient mHttpClient = new DefaultHttpClient();  
         StringBuilder builder = new StringBuilder();  
    
         HttpGet mGet = new HttpGet(url);  
         try {  
             HttpResponse response = mHttpClient.execute(mGet);  
             BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
             String line = null;  
             
             // Line breaks are dropped as lines are joined; on any failure sb holds only what was
             // read before it, possibly nothing.
             while ( (line = reader.readLine()) != null)   
                 builder.append(line);  
         } catch (Exception e) {  
               
         } finally {
             // Also closes the connection and the response stream that the reader reads.
             mHttpClient.getConnectionManager().shutdown();
         }
         sb=builder.toString();
         return builder.toString();  
	 }

	public ContactInfo  praseJsonData() 
	{
		String email=null;
		String siteUrl=null;
		String twitterUrl=null;
		String facebookUrl=null;
	
		JSONObject jsonObj;
		try
		{
			// A missing key makes get throw JSONException, so contactInfo keeps its earlier value,
			// which is null on a first call; a non-string value throws ClassCastException instead,
			// which is not caught here.
			jsonObj = new JSONObject(sb);
			email=(String)jsonObj.get("email");
			siteUrl=(String)jsonObj.get("website_url");
			twitterUrl=(String)jsonObj.get("twitter_url");
			facebookUrl=(String)jsonObj.get("facebook_url");
			contactInfo=new ContactInfo(email,siteUrl,twitterUrl,facebookUrl);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return contactInfo;
		
	}
   
}
