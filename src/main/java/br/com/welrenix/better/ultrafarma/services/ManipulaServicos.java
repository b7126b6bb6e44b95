/*
 * Queries a remote offers service with blocking HTTP GET requests and parses each reply into
 * org.json values. Both lookups append a path to the shared base URL, read the body as UTF-8 and
 * parse it. Any exception is printed and the empty array or object created at the start is
 * returned.
 */
package br.com.welrenix.better.ultrafarma.services;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ManipulaServicos {

	/**
	 * Paths are appended directly, so a base URL set through the system property must end with a
	 * slash.
	 */
	String urlBase = System.getProperty("ultrafarma.ofertas.url", "http://ofertas-api.example/api/oferta/");

	public ManipulaServicos() {
		super();
	}

	public JSONArray recuperaProdutoPorDescricao(String txtPesquisa) {
		JSONArray produto = new JSONArray();
		// Percent-encoding keeps the search text in one path segment, e.g. "dor cabeca" becomes
		// "dor%20cabeca".
		String urlFinal = urlBase + "GetOferta/" + android.net.Uri.encode(txtPesquisa);
		try {
			
			Log.i("URL buscaPorDescricao", "url = " + urlFinal);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urlFinal.toString());
			HttpResponse r = httpclient.execute(httpGet);
			
	        String data = EntityUtils.toString(r.getEntity(), HTTP.UTF_8);   

	        // Parsing requires a top-level array; any other body throws and the empty array is
	        // returned.
	        produto = new JSONArray(data.toString());
			
	        Log.i("AGM Teste", "retorno JSON dados BuscaProdutoDescricao final= "+produto.toString());

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return produto;
		
	}
	
	public JSONObject recuperaProdutoPorCodBarras(String codBarras) {
		JSONObject produto = new JSONObject();
		// Unlike the description search, the barcode is appended without encoding.
		String urlFinal = urlBase + "GetOfertaLink/" + codBarras;
		try {
			Log.i("URL buscaPorCodBarras", "url = " + urlFinal);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urlFinal.toString());
			HttpResponse r = httpclient.execute(httpGet);
			
	        String data = EntityUtils.toString(r.getEntity(), HTTP.UTF_8);   

	        // Parsing requires a top-level object; any other body leaves the empty object.
	        produto = new JSONObject(data.toString());
			
	        Log.i("AGM Teste", "retorno JSON dados BuscaPorCodBarras final= "+produto.toString());

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return produto;

	}
}
