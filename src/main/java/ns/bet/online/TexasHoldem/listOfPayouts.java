/*
 * Row model for a user's payouts, plus a static loader. getItems posts the hash to payoutList.php
 * and parses the XML reply. It maps each payout element to one instance whose string fields hold
 * the attributes, with the amount formatted to two decimals. It follows the payin loader step for
 * step, but each row also carries a serial number, a request time, a completion time and a status.
 */
package ns.bet.online.TexasHoldem;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import ns.bet.online.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * List of user payouts
 */
public class listOfPayouts extends payOut {
	/**
	 * All fields hold raw attribute text from a payout element, except amount, which is stored
	 * already formatted.
	 */
	private String no;
	private String code;
	private String serialNo;
	private String requestTime;
	private String completeTime;
	private String company;
	private String betshop;
	private String city;
	private String amount;
	private String type;
	private String status;
	
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	/**
	 * Here ReTime holds the request time, not a redemption time as in the payin model.
	 */
	public String getReTime() {
		return requestTime;
	}
	public void setReTime(String requestTime) {
		this.requestTime = requestTime;
	}
	/**
	 * CoTime holds the time the payout was completed.
	 */
	public String getCoTime() {
		return completeTime;
	}
	public void setCoTime(String completeTime) {
		this.completeTime = completeTime;
	}
	
	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getBetshop() {
		return betshop;
	}
	
	public void setBetshop(String betshop) {
		this.betshop= betshop;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}

	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type= type;
	}
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status= status;
	}
	/**
	 * Get payouts from xml data
	 */
	public static ArrayList<listOfPayouts> getItems(){
		// Errors are logged and swallowed, so callers get an empty or partly filled list, never
		// null.
		ArrayList<listOfPayouts> mList = new ArrayList<listOfPayouts>();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter("http.protocol.expect-continue", false);
			// Reads payOut.payoutContext and payOut.hash, so payOut.onCreate must assign both before
			// calling this.
			HttpPost httppost = new HttpPost(payoutContext.getResources().getString(R.string.urlRequests)+"payoutList.php"); 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The hash is sent inside a JSON object in the form field message, as in the payin
			// request.
			nameValuePairs.add(new BasicNameValuePair("message", "{\"hash\":\""+hash+"\"}"));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
			formEntity.setContentEncoding("Content-Type: application/x-www-form-urlencoded");
			httppost.setEntity(formEntity);
			HttpResponse responsePOST = httpclient.execute(httppost);  
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Never resolve external entities from the server response
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			BufferedReader bis = new BufferedReader(new InputStreamReader(responsePOST.getEntity().getContent()));
			InputSource is = new InputSource(bis);
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			// Only payout elements become rows; they are found at any depth and kept in document
			// order.
			NodeList nodeList = doc.getElementsByTagName("payout");
			for (int i = 0; i< nodeList.getLength(); i++) {
				Element payoutElement = (Element)nodeList.item(i);
				// An absent or non-numeric amount attribute makes parseFloat throw, which ends the
				// loop and keeps the rows already added.
				float amount = Float.parseFloat(payoutElement.getAttribute("amount"));
				// A fresh default-locale format pins two decimals, so "7" shows as "7.00" and
				// "0.125" shows as "0.12" under DecimalFormat's half-even rounding.
				NumberFormat f = DecimalFormat.getInstance();
		    	f.setMinimumFractionDigits(2);
		    	f.setMaximumFractionDigits(2);
		    	String s = f.format(amount);
				listOfPayouts item = new listOfPayouts();
				item.setNo(payoutElement.getAttribute("no"));
				item.setCode(payoutElement.getAttribute("code"));
				item.setSerialNo(payoutElement.getAttribute("serialNo"));
				item.setReTime(payoutElement.getAttribute("requestTime"));
				item.setCoTime(payoutElement.getAttribute("completeTime"));
				item.setAmount(s);
				item.setCompany(payoutElement.getAttribute("company"));
				item.setCity(payoutElement.getAttribute("city"));
				item.setBetshop(payoutElement.getAttribute("betshop"));
				item.setType(payoutElement.getAttribute("type"));
				// Status is stored as raw attribute text; no value is checked here.
				item.setStatus(payoutElement.getAttribute("status"));
	            mList.add(item);
	        }
		} catch (Exception e) {
			Log.i("====ERROR===", "PayoutListException:"+e);
		}
		return mList;
    }
}
