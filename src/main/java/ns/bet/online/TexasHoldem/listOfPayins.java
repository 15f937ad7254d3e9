/*
 * Row model for a user's payins, plus a static loader that fetches them. getItems posts the user
 * hash to payinList.php and parses the XML reply. It turns each payin element into one instance
 * with string fields for the list adapter to show. Because the class extends payIn, it reads
 * payinContext and hash directly, so payIn.onCreate must set both before getItems runs.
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

/** List of payins */
public class listOfPayins extends payIn {
	/**
	 * Every field holds attribute text copied from one payin element; only amount is reformatted
	 * before it is stored.
	 */
	private String no;
	private String code;
	private String createdTime;
	private String redeemedTime;
	private String company;
	private String betshop;
	private String city;
	private String amount;
	private String type;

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
	
	public String getCrTime() {
		return createdTime;
	}
	
	public void setCrTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public String getReTime() {
		return redeemedTime;
	}
	
	public void setReTime(String redeemedTime) {
		this.redeemedTime = redeemedTime;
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
	
	/** Get items from payin list */
	public static ArrayList<listOfPayins> getItems(){
		// Any failure is caught below, so the caller always gets a list that is either empty or
		// holds the rows parsed before the error.
		ArrayList<listOfPayins> mList = new ArrayList<listOfPayins>();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter("http.protocol.expect-continue", false);
			HttpPost httppost = new HttpPost(payinContext.getResources().getString(R.string.urlRequests)+"payinList.php"); 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The user hash travels inside a JSON object sent as the form field message, the same
			// shape as the widget's status request.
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
			// getElementsByTagName finds payin elements at any depth in document order, and that
			// order becomes the row order.
			NodeList nodeList = doc.getElementsByTagName("payin");
			for (int i = 0; i< nodeList.getLength(); i++) {
				Element payinElement = (Element)nodeList.item(i);
				// A missing amount attribute yields an empty string, so parseFloat throws and the
				// loop ends with the rows gathered so far.
				float amount=Float.parseFloat(payinElement.getAttribute("amount"));
				// A default-locale format fixed at two decimals turns "12.5" into "12.50" and "3"
				// into "3.00"; grouping and the decimal mark follow the device locale, so US
				// English gives "1,234.50".
				NumberFormat f=DecimalFormat.getInstance();
		    	f.setMinimumFractionDigits(2);
		    	f.setMaximumFractionDigits(2);
		    	String s=f.format(amount);
				listOfPayins item = new listOfPayins();
				item.setNo(payinElement.getAttribute("no"));
				item.setCode(payinElement.getAttribute("code"));
				item.setCrTime(payinElement.getAttribute("createdTime"));
				item.setReTime(payinElement.getAttribute("redeemedTime"));
				item.setAmount(s);
				item.setCompany(payinElement.getAttribute("company"));
				item.setCity(payinElement.getAttribute("city"));
				item.setBetshop(payinElement.getAttribute("betshop"));
				item.setType(payinElement.getAttribute("type"));
	            mList.add(item);
	        }
		} catch (Exception e) {
			Log.i("====ERROR===", "PayinListException:"+e);
		}

		return mList;
    }
}
