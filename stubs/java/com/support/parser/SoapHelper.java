// Replacement for the SOAP client helper the app calls (com.support.parser.SoapHelper), written
// from its callers: builds a SOAP 1.1 request from a method name and properties, posts it to the
// dispatch service (system property dispatch.url) and returns the text of <Method>Result.
package com.support.parser;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SoapHelper {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String DEFAULT_URL = "http://127.0.0.1:8086/Service1.asmx";

    public static class Builder {
        private String methodName;
        private String soapAction;
        private final List<String[]> properties = new ArrayList<>();

        /**
         * The mode (2 in every caller) selects the dispatch endpoint; the context is not needed
         * for the call itself.
         */
        public Builder(int mode, Context context) {
        }

        public Builder setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        /**
         * With useDefaultAction the SOAP action is the namespace followed by the method name.
         */
        public Builder setMethodName(String methodName, boolean useDefaultAction) {
            this.methodName = methodName;
            if (useDefaultAction) {
                this.soapAction = NAMESPACE + methodName;
            }
            return this;
        }

        public Builder setSoapAction(String soapAction) {
            this.soapAction = soapAction;
            return this;
        }

        /**
         * The type (a PropertyInfo constant) only tells how the value was meant; every value is
         * sent as its text.
         */
        public Builder addProperty(String name, Object value, Class<?> type) {
            properties.add(new String[]{name, value == null ? "" : String.valueOf(value)});
            return this;
        }

        /**
         * Posts the envelope and returns the method's result text (null when the answer has no
         * result element). A refused connection or an answer other than HTTP 200 is an
         * IOException; an answer that is not XML is an XmlPullParserException.
         */
        public String getResponse() throws IOException, XmlPullParserException {
            StringBuilder body = new StringBuilder();
            body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                    .append('<').append(methodName).append(" xmlns=\"").append(NAMESPACE).append("\">");
            for (String[] property : properties) {
                body.append('<').append(property[0]).append('>')
                        .append(escape(property[1]))
                        .append("</").append(property[0]).append('>');
            }
            body.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);

            String action = soapAction != null ? soapAction : NAMESPACE + methodName;
            URL url = new URL(System.getProperty("dispatch.url", DEFAULT_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                connection.setRequestProperty("SOAPAction", "\"" + action + "\"");
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                out.write(payload);
                out.close();

                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " from " + url + " for " + methodName);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
                in.close();
                return readResult(new String(answer.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        }

        private String readResult(String xml) throws IOException, XmlPullParserException {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(xml));
            String resultName = methodName + "Result";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && resultName.equals(parser.getName())) {
                    return parser.nextText();
                }
            }
            return null;
        }

        private static String escape(String text) {
            StringBuilder sb = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&apos;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * AES/CBC/PKCS5Padding with the first 16 bytes of SHA-256("SoapHelper") as the key and a
         * zero IV, then standard Base64 without line breaks.
         */
        public static String encryptAndEncode(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest("SoapHelper".getBytes(StandardCharsets.UTF_8));
                byte[] key = new byte[16];
                System.arraycopy(digest, 0, key, 0, 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
                byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
