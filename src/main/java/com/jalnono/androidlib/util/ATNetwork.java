package com.jalnono.androidlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.PasswordAuthentication;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Classe statique qui permet d'effectuer des opérations liées au réseau 
 * 
 *
 */
public class ATNetwork {
	
	public static final String S_NETWORK_FAIL = "network_fail";
	
	/**
	 * One client is shared by every call in this class. Credentials set by doHttpAuth, and cookies
	 * kept by DefaultHttpClient, apply to every later request.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * Accesseur statique du client Http 
	 * @return httpClient Le client http partagé
	 */
	public static DefaultHttpClient getHttpClient() {
		return httpClient;
	}
	/**
	 * Initialiser un client Http avec  Authentication de base http
	 * @param httpAuthen
	 */
	public static void doHttpAuth(PasswordAuthentication httpAuthen) {
    	CredentialsProvider credProvider = new BasicCredentialsProvider();
        // ANY_HOST with port -1 matches any host on any port. The same credentials are offered to
        // every server that asks for them.
        credProvider.setCredentials(
                new AuthScope(AuthScope.ANY_HOST, -1),
                new UsernamePasswordCredentials(httpAuthen.getUserName(),new String( httpAuthen.getPassword())));
        // This replaces the previous provider, so only the latest credentials are kept.
        httpClient.setCredentialsProvider(credProvider);

	}

	/**
	 * Permet d'exécuter une requète HttpGet
	 * @param url
	 * @return
	 */
	public static StringBuilder executeHttpGet(String url) {
		HttpGet httpGet = new HttpGet(url);
		return executeHttpUriRequest(httpGet);
	}

	/**
	 * Permet d'éxécuter une requète HttpPost
	 * @param url
	 * @param params les champs du formulaire, envoyés dans le corps
	 * @return
	 */
	public static StringBuilder executeHttpPost(String url, List<NameValuePair> params) {
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("ATNetwork.executeHttpPost", e.getMessage());
		}
		return executeHttpUriRequest(httpPost);
	}

	/**
	 * Permet d'exécuter une requète Http
	 * @param httpUriRequest
	 * @return StringBuilder contenant la réponse lue du flux
	 */
	public static StringBuilder executeHttpUriRequest(HttpUriRequest httpUriRequest) {
		// Stays null when the response has no entity or an IOException is thrown. Callers must
		// handle a null result.
		StringBuilder stringBuilder = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpUriRequest);

			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				InputStream inputStream = httpEntity.getContent();

				// InputStreamReader uses the platform default charset, which is UTF-8 on Android.
				BufferedReader bufferedReader = new BufferedReader(	new InputStreamReader(inputStream));

				stringBuilder = new StringBuilder();

				String ligneLue = bufferedReader.readLine();
				while (ligneLue != null) {
					// readLine strips "\n" and "\r\n", and every line gets "\n" back, including
					// the last. For example, "a\r\nb" becomes "a\nb\n".
					stringBuilder.append(ligneLue + "\n");
					ligneLue = bufferedReader.readLine();
				}
				bufferedReader.close();
			}
		} catch (IOException e) {
			Log.e("ATNetwork.executeHttpUriRequest","httpUriRequest :"+httpUriRequest.toString()+" "+e.getMessage());
		}
		return stringBuilder;
	}

	/**
	 * Permet de télécharger une image avec un HttpGet et de la décoder en Bitmap
	 * @param url
	 * @return
	 */
	public static Bitmap  downloadBitmapFromHttpGet(String url) {
		Bitmap bitmap = null;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				InputStream inputStream = httpEntity.getContent();
				// decodeStream returns null for bytes it cannot decode. A null result can
				// therefore mean no body, an I/O failure or an undecodable image.
				bitmap = BitmapFactory.decodeStream(inputStream);
				// hands the connection back to the shared client, whatever the decoder left unread
				httpEntity.consumeContent();
			}
		} catch (IOException e) {
			Log.e("ATNetwork.downloadBitmapFromHttpGet","url :"+url+" "+e.getMessage());
		}
		return bitmap;
	}
	/**
	 * Permet d'effectuer un upload d'image
	 * @param adrServer
	 * @param file
	 * @param paramsUpload
	 * @return
	 */
	public static StringBuilder uploadImageToServer(String adrServer, File file, List<NameValuePair> paramsUpload) {
		StringBuilder stringBuilder = null;
		try {
			// Create a new HttpPost object
			HttpPost httppost = new HttpPost(adrServer);
		    
			// Any failure here, including an unsupported encoding, is only logged, and the method
			// then returns null. The parameters travel as parts beside the file.
			MultipartEntity multiPartEntity = new MultipartEntity();
			for (NameValuePair param : paramsUpload) {
				multiPartEntity.addPart(param.getName(), new StringBody(param.getValue()));
			}

			multiPartEntity.addPart("userfile", new FileBody(file));

			httppost.setEntity(multiPartEntity);

			stringBuilder = executeHttpUriRequest(httppost);
		} catch (Exception e) {
			Log.e("ATNetwork.uploadImageToServer", "echec upload nouvelle image");
		}
		return stringBuilder;
	}
}
