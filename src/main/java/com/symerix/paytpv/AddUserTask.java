/*
 * Sends card details to a remote endpoint and returns the user id and token that come back in its
 * XML reply. doInBackground takes a request template and merchant settings from params[0] and card
 * fields from params[1]. It fills the template's placeholders, including a SHA-1 signature, posts
 * it with the configured SOAPAction and Content-Type headers, and parses the response. The result
 * is a JSONObject with id_user, token_user and error_id, or null if any step throws.
 */
package com.symerix.paytpv;

import android.os.AsyncTask;

import com.symerix.utils.hash.Hash;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddUserTask extends AsyncTask<JSONObject, Integer, JSONObject> {

    @Override
    protected JSONObject doInBackground(JSONObject... params) {

        JSONObject result = new JSONObject();
        HttpClient httpclient = new DefaultHttpClient();

        try {

            // params[0] supplies body, url, headers and the merchant fields; params[1] supplies
            // card, month, year and cw. optString yields an empty string for a missing key, so an
            // absent field leaves a blank in the request rather than failing.
            String requestBody = params[0].optString("body");
            requestBody = requestBody.replaceAll("%CARDPAN%", params[1].optString("card"));
            // Month and year are joined with no separator, so month "07" and year "25" give
            // "0725".
            requestBody = requestBody.replaceAll("%CARDEXPIRYDATE%", params[1].optString("month") + params[1].optString("year"));
            requestBody = requestBody.replaceAll("%CARDCVV2%", params[1].optString("cw"));

            // The SHA-1 of this exact concatenation (merchant code, card, cw, terminal, password)
            // goes into the body, so changing the order or any field changes the signature sent.
            String fullSignature = params[0].optString("merchant_code") + params[1].optString("card") + params[1].optString("cw") + params[0].optString("merchant_terminal") + params[0].optString("merchant_password");
            String signature = Hash.SHA1(fullSignature);
            requestBody = requestBody.replaceAll("%MERCHANTSIGNATURE%", signature);

            StringEntity entity = new StringEntity(requestBody, "UTF-8");
            entity.setChunked(true);

            HttpPost request = new HttpPost(params[0].optString("url"));
            request.setEntity(entity);
            // optJSONObject returns null when headers is missing, so the NullPointerException
            // lands in the catch below and the task returns null.
            request.addHeader("Content-Type", params[0].optJSONObject("headers").optString("Content-Type"));
            request.addHeader("SOAPAction", params[0].optJSONObject("headers").optString("SOAPAction"));

            HttpResponse response = httpclient.execute(request);
            HttpEntity httpEntity = response.getEntity();
            String responseBody = EntityUtils.toString(httpEntity);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseBody));

            Document doc = builder.parse(is);

            NodeList tagList = doc.getElementsByTagName("DS_IDUSER");
            String id_user = "";
            String token_user = "";
            String error_id = "";

            if (tagList.getLength() > 0) {
                Element line = (Element) tagList.item(0);
                // Only the first matching element is read, and its first child must be a text
                // node; an empty element makes getFirstChild null and sends the whole call to the
                // catch.
                id_user = line.getFirstChild().getNodeValue().trim();
            }

            tagList = doc.getElementsByTagName("DS_TOKEN_USER");

            if (tagList.getLength() > 0) {
                Element line = (Element) tagList.item(0);
                token_user = line.getFirstChild().getNodeValue().trim();
            }

            tagList = doc.getElementsByTagName("DS_ERROR_ID");

            if (tagList.getLength() > 0) {
                Element line = (Element) tagList.item(0);
                error_id = line.getFirstChild().getNodeValue().trim();
            }

            // All three keys are always written; an empty string means the reply had no such tag.
            result.put("id_user", id_user);
            result.put("token_user", token_user);
            result.put("error_id", error_id);

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths, so the client's connections are released
            // before either return.
            httpclient.getConnectionManager().shutdown();
        }

        // Reached only after an exception in the try block, so null here means the request,
        // signing or parsing failed.
        return null;
    }
}
