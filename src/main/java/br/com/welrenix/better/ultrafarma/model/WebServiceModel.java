/*
 * Sends one user's contact data to a SOAP web service and reports whether the server accepted it.
 * sendUserData writes the envelope as a literal string, passing each user field through escapeXml,
 * then posts it over HTTP with a SOAPAction header built from the namespace and method name. The
 * instance fields resultado and sb are written on every call, so callers sharing one instance also
 * share that state. Success means an HTTP 200 status only, and any exception in the try block is
 * logged and mapped to false.
 */
package br.com.welrenix.better.ultrafarma.model;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.util.Log;

import br.com.welrenix.better.ultrafarma.object.User;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceModel {
	
	/**
	 * Read once when the class loads: the system property ultrafarma.newsletter.url replaces the
	 * default endpoint, and setting it later in the process has no effect.
	 */
	private final static String URL = System.getProperty("ultrafarma.newsletter.url", "https://webservices2.virtualtarget.com.br/index.php");
	final String NAMESPACE = "http://webservices2.virtualtarget.com.br/WSDL";
	final String METHOD_NAME = "AdicionaAtualizaContato";
	/**
	 * Joined as namespace, a slash, then the method name; this is the value sent in the SOAPAction
	 * header.
	 */
	final String SOAP_ACTION = NAMESPACE+ "/" + METHOD_NAME;
	/**
	 * Result of the latest sendUserData call, overwritten on each call and returned at its end.
	 */
	boolean resultado;
	/**
	 * Recreated at the start of each call and only written in the catch block, to build the logged
	 * error text.
	 */
	StringBuilder sb;
	  
	/**
	 * Blocks until the HTTP exchange ends. On Android's main thread the request raises
	 * NetworkOnMainThreadException, which the catch below turns into false. The declared checked
	 * exceptions never leave this body, because every failure is caught.
	 */
	@SuppressLint("NewApi")
	public boolean sendUserData(User userData, ContextWrapper ctxAct) throws IOException, XmlPullParserException {
		
		sb = new StringBuilder();
		
	    try 
	    {
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    
			// SOAP envelope built by hand and sent with a plain HttpPost
		    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> " +
				    "<v:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:wsdl=\"http://webservices2.virtualtarget.com.br/WSDL\" xmlns:n0=\"http://webservices2.virtualtarget.com.br/WSDL\" xmlns:n1=\"http://webservices2.virtualtarget.com.br/WSDL\">" +
				    "<v:Header />" +
				    "<v:Body>" +
				    
				    "<AdicionaAtualizaContato xmlns=\"http://webservices2.virtualtarget.com.br/WSDL\" id=\"o0\" c:root=\"1\">" +
				    
					"<login xsi:type=\"xsd:string\">" + "YOUR_LOGIN" + "</login>" +
				    "<senha xsi:type=\"xsd:string\">" + "YOUR_PASSWORD" + "</senha>" +
				    "<email xsi:type=\"xsd:string\">" + escapeXml(userData.getEmail()) + "</email>" +
				    "<nome xsi:type=\"xsd:string\">" + escapeXml(userData.getNome()) + "</nome>" +
					"<nascimento xsi:type=\"xsd:string\">" + escapeXml(userData.getDataNascimento()) + "</nascimento>" +
					"<celular xsi:type=\"xsd:string\">" + escapeXml(userData.getCelular()) + "</celular>" +
					"<n0:listas xsi:type=\"wsdl:AdicionaAtualizaContatoListasArray\" soapenc:arrayType=\"wsdl:AdicionaAtualizaContatoListasDados[]\">" +
				    "<item><listaId xsi:type=\"xsd:int\">" + "271" + "</listaId></item>" +
					"</n0:listas>" +
					
					"<n1:camposadicionais xsi:type=\"wsdl:AdicionaAtualizaContatoCamposArray\" soapenc:arrayType=\"wsdl:AdicionaAtualizaContatoCamposDados[]\">" +
					
					"<item><tag xsi:type=\"xsd:string\">" + "SOBRENOME" + "</tag><valor xsi:type=\"xsd:string\">" + escapeXml(userData.getSobrenome()) + "</valor></item>" +
				    "<item><tag xsi:type=\"xsd:string\">" + "SEXO" + "</tag><valor xsi:type=\"xsd:string\">" + escapeXml(userData.getSexo()) + "</valor></item>" +
					"<item><tag xsi:type=\"xsd:string\">" + "CIDADE" + "</tag><valor xsi:type=\"xsd:string\">" + escapeXml(userData.getCidade()) + "</valor></item>" +
				    "<item><tag xsi:type=\"xsd:string\">" + "ESTADO" + "</tag><valor xsi:type=\"xsd:string\">" + escapeXml(userData.getEstado()) + "</valor></item>" +
					
				    "</n1:camposadicionais>" +
					
				    "</AdicionaAtualizaContato></v:Body></v:Envelope>";
			
			HttpPost httpPost = new HttpPost(URL);
			// Encoded as UTF-8 to match both the XML declaration and the Content-Type charset, so
			// non-ASCII names arrive intact.
			StringEntity entity = new StringEntity(xml, "UTF-8");
			httpPost.addHeader("Content-Type", "text/xml;charset=UTF-8");
			httpPost.addHeader("SOAPAction", SOAP_ACTION);
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			String result = EntityUtils.toString(response.getEntity());
			// Only status 200 counts as success; any other code, including other 2xx codes, gives
			// false.
			if (response.getStatusLine().getStatusCode()==200)
				resultado= true;
			else
				resultado= false;

	    } catch (Exception e) {

	    	// The catch covers escaping, network and reading failures alike. e.getMessage() may be
	    	// null, and then it appears in the log as the text null.
	    	Log.i("Errooooooooo","AQUI >>>>" + sb.append("****************************\n" + e.getMessage() + "\n")); 
	        e.printStackTrace();
			resultado = false;
	    }
	    return resultado;
	}

	// Escapes a value for use as XML text content; null becomes "null"
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		// & is replaced first so that entities produced by later steps are not escaped again: with
		// & last, < would become &lt; and then &amp;lt;. For example, Tom & Jerry's becomes Tom
		// &amp; Jerry&apos;s.
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
